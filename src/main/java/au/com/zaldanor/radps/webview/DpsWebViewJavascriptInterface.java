/*
 * Bridges a web page's JavaScript to native code, since each @JavascriptInterface method can be
 * called from the page's script. Links the page asks to open are routed by URI scheme, either to
 * the collection's navigation controller or, failing that, to an external intent handler. Content
 * events and scroll queries are forwarded to the JavascriptEventHandler given at construction. The
 * graph fills the two @Inject fields inside the constructor, before any bridge call can use them.
 */
package au.com.zaldanor.radps.webview;

import android.net.Uri;
import android.webkit.JavascriptInterface;

import au.com.zaldanor.radps.MainApplication;
import au.com.zaldanor.radps.articlemodel.parser.OverlayType;
import au.com.zaldanor.radps.collectionview.CollectionContext;
import au.com.zaldanor.radps.collectionview.controller.NavigationController;
import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.model.ContentElement;
import au.com.zaldanor.radps.utils.ExternalIntentHandler;
import au.com.zaldanor.radps.utils.UriUtils;
import au.com.zaldanor.radps.utils.concurrent.ThreadUtils;

import com.google.common.base.Strings;

import javax.inject.Inject;

public class DpsWebViewJavascriptInterface {

    @Inject
    ExternalIntentHandler _externalIntentHandler;

    @Inject
    ThreadUtils _threadUtils;

    private final CollectionContext _context;
    private final ContentElement _contentElement;
    private JavascriptEventHandler _handler;
    private String _webOverlayId;

    public DpsWebViewJavascriptInterface(CollectionContext context, ContentElement contentElement,
                                         JavascriptEventHandler handler, String webOverlayId) {

        // Injection runs before the null check, so the fields are filled even when construction
        // then throws.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        if (handler == null) {
            throw new IllegalArgumentException("Handler cannot be null.");
        }
        _context = context;
        _contentElement = contentElement;
        _handler = handler;
        _webOverlayId = webOverlayId;
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void openInNewWindow(String href) {
        if (Strings.isNullOrEmpty(href)) {
            return;
        }

        DpsLog.d(DpsLogCategory.WEBVIEW, "Attempt open in new window: %s", href);
        final Uri uri = Uri.parse(href);
        final NavigationController navController = _context.getNavigationController();
        // Schemes are compared case-insensitively. A relative href has a null scheme, so it fails
        // both checks and falls through to the file/http test. Bridge calls arrive off the UI
        // thread, so navto and goto handling is posted to it.
        if ("navto".equalsIgnoreCase(uri.getScheme())) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    navController.handleNavToUri(uri);
                }
            });
        } else if ("goto".equalsIgnoreCase(uri.getScheme())) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    navController.handleGoToUri(uri);
                }
            });
        } else if (UriUtils.isFileUri(uri) || UriUtils.isHttpUri(uri)) {
            navController.handleUri(_contentElement, uri, true);
        } else if (!_externalIntentHandler.handleUriWithAnalytics(uri, _webOverlayId, OverlayType.WEBVIEW)) {
            // Reached only when the scheme matched none of the branches above and no external
            // handler took the URI. The href is logged, not reported back to the page.
            DpsLog.e(DpsLogCategory.WEBVIEW, "No available activity for %s", href);
        }
    }

    @JavascriptInterface
    public void jsEvent(String eventType, int contentPositionX, int contentPositionY, int contentWidth, int contentHeight, boolean consumed) {
        DpsLog.d(DpsLogCategory.JS_BRIDGE, "received event! Type: [%s], Position: [%d, %d], consumed: %s", eventType, contentPositionX, contentPositionY, consumed);
        // _handler is assigned only in the constructor, which rejects null, so neither this method
        // nor api15CanScroll needs a check.
        _handler.onJSEvent(eventType, contentPositionX, contentPositionY, contentWidth, contentHeight, consumed);
    }

    // Lets the page ask the native event handler whether it can scroll.
    @JavascriptInterface
    public boolean api15CanScroll(int contentX, int contentY, int viewportWidth, int viewportHeight) {
        return _handler.canScroll(contentX, contentY, viewportWidth, viewportHeight);
    }

}
