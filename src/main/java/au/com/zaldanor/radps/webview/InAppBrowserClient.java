package au.com.zaldanor.radps.webview;

import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import au.com.zaldanor.radps.MainApplication;
import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.ContentElement;
import au.com.zaldanor.radps.utils.NetworkUtils;
import au.com.zaldanor.radps.utils.SharedResourceUtils;
import au.com.zaldanor.radps.utils.UriUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import javax.inject.Inject;

/**
 * Decides which links stay in the WebView and serves article shared resources from local files.
 */
public class InAppBrowserClient extends WebViewClient {

    @Inject
    NetworkUtils _networkUtils;

    @Inject
    SharedResourceUtils _sharedResourceUtils;

    private final ContentElement _contentElement;

    public InAppBrowserClient(ContentElement contentElement) {
        ((MainApplication)MainApplication.getAppContext()).getApplicationGraph().inject(this);
        _contentElement = contentElement;
    }

    /**
     * Decides whether a link clicked in the web view is kept out of the web view.
     * For articles the URL is first mapped to its shared resource location.
     *
     * @param view The WebView where the hyperlink was clicked
     * @param url The URL of the hyperlink.
     * @return true if the URL cannot be resolved and is therefore not loaded in the web view.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Returning true stops the WebView from loading url itself, and false lets it load.
        boolean override = false;

        Uri uri = Uri.parse(url);

        // Only articles are mapped. The check below uses the mapped uri, while the log lines print
        // the original url.
        if (_contentElement instanceof Article) {
            uri = _sharedResourceUtils.convertArticleSharedResourceUri((Article)_contentElement, Uri.parse(url));
        }

        if (!UriUtils.isResolvableUri(uri, _networkUtils)) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading TRUE for: %s", url);
            override = true;
        } else {
            DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading FALSE for: %s", url);
        }

        return override;
    }

    /**
     * Notify the host application of a resource request.
     * @param view the web view making the resource request
     * @param url gets the requested resource as a string value
     * @return a response to the request
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

        WebResourceResponse response = null;

        if (_contentElement instanceof Article) {
            Uri uri = Uri.parse(url);
            Uri path = _sharedResourceUtils.convertArticleSharedResourceUri((Article)_contentElement, uri);
            // This is a reference comparison: a file is served only when the converter returned a
            // different Uri object.
            if (path != uri) {

                String mimeType = _sharedResourceUtils.getMimeType(path.toString());

                try {
                    // The stream is handed to the response and is not closed here.
                    File filepath = new File(path.getPath());
                    FileInputStream fileInputStream = new FileInputStream(filepath);
                    if (fileInputStream != null) {
                        // The encoding is always declared as UTF-8, whatever the file holds.
                        response = new WebResourceResponse(mimeType, "UTF-8", fileInputStream);
                    }

                } catch (FileNotFoundException e) {
                    // A missing file leaves response null, and a null return lets the WebView load
                    // url itself.
                    DpsLog.e(DpsLogCategory.WEBVIEW, "shouldInterceptRequest file not found: %s", path.toString());
                }
            }
        }

        return response;
    }
}
