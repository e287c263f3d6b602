package au.com.zaldanor.radps.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.zaldanor.radps.MainApplication;
import au.com.zaldanor.radps.R;
import au.com.zaldanor.radps.analytics.AnalyticsTracker;
import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.entitlement.EntitlementService;
import au.com.zaldanor.radps.utils.DeviceUtils;
import au.com.zaldanor.radps.utils.HttpUtils;
import au.com.zaldanor.radps.utils.concurrent.BackgroundExecutor;
import au.com.zaldanor.radps.web.WebViewUtils;

import com.google.common.base.Strings;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class WebViewAuthenticationFragment extends DialogFragment {

    @Inject
    AnalyticsTracker _analyticsTracker;

    @Inject
    DeviceUtils _deviceUtils;

    @Inject
    EntitlementService _entitlementService;

    @Inject
    WebViewUtils _webViewUtils;

    @Inject
    BackgroundExecutor _executor;

    @Inject
    HttpUtils _httpUtils;

    protected WebView _webViewAuth = null;
    private TextView _closeButton = null;
    private LinearLayout _view = null;

    /**
     * Injection happens here from the application graph, so all injected fields are set before
     * onCreateView uses them. The style call asks for a dialog without a title bar.
     */
    public WebViewAuthenticationFragment() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
        setStyle(DialogFragment.STYLE_NO_TITLE, 2131427627);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        _view = (LinearLayout) inflater.inflate(2130903123, container);

        setStyle(DialogFragment.STYLE_NO_TITLE, 2131427627);
        _webViewAuth = (WebView) _view.findViewById(R.id.webview);

        // The viewer config is applied before the client is set and before any URL loads, so the
        // first page already uses it.
        _webViewUtils.applyViewerConfig(_webViewAuth);

        _webViewAuth.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean handled = false;

                if (url.contains("aemm://auth")) {
                    finishAuthentication(url);
                    // The callback is the app's to read: the WebView must not load it as well.
                    handled = true;
                } else {
                    // Every other URL is loaded in this same WebView and reported as handled, so
                    // links stay inside the dialog instead of going to another app.
                    view.loadUrl(url);
                    handled = true;
                }

                return handled;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

        });

        // Loading starts only after the client is installed, so the callback check also covers
        // redirects from the very first page.
        _webViewAuth.loadUrl(buildAuthenticationUrl());

        _closeButton = (TextView) _view.findViewById(R.id.close_button);
        _closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allowing state loss lets the close button work even after the activity has saved
                // its state.
                dismissAllowingStateLoss();
            }
        });

        return _view;
    }

    private void finishAuthentication(String callbackUrl) {
        _webViewAuth.setVisibility(View.INVISIBLE);

        Uri uri = Uri.parse(callbackUrl);
        String errorCode = uri.getQueryParameter("errorCode");
        String requestId = uri.getQueryParameter("requestId");

        if (!Strings.isNullOrEmpty(errorCode)) {
            String errorMessage = uri.getQueryParameter("errorMessage");

            if ("user_cancelled".equals(errorCode)) {
                DpsLog.i(DpsLogCategory.AUTHENTICATION, "Web auth cancelled by user. %s: %s. RequestId: %s)", errorCode, errorMessage, requestId);
            } else {
                // Show error
                new AlertDialog.Builder(getActivity())
                        .setMessage(2131230798)
                        .setPositiveButton(2131230780, null)
                        .create()
                        .show();

                // error and any unrecognised code get the same alert and differ only in the log
                // message.
                if ("error".equals(errorCode)) {
                    DpsLog.e(DpsLogCategory.AUTHENTICATION, "Web auth error. %s: %s. RequestId: %s)", errorCode, errorMessage, requestId);
                } else {
                    DpsLog.e(DpsLogCategory.AUTHENTICATION, "Unknown web auth error. %s: %s. RequestId: %s)", errorCode, errorMessage, requestId);
                }
            }
        } else {
            // Success
            DpsLog.i(DpsLogCategory.AUTHENTICATION, "Web auth success. RequestId: %s)", requestId);
        }

        // dismiss Auth screen
        dismissAllowingStateLoss();

        // refresh non-entitlements
        _executor.execute(new Runnable() {
            // This runs after every callback, including cancellation and errors, not only after
            // success.
            @Override
            public void run() {
                // Clearing comes before the refresh. An IOException from the refresh is logged and
                // not rethrown, since it happens on the executor, away from the caller.
                _entitlementService.clearNonEntitlements();

                try {
                    _entitlementService.refreshIntegrators();
                } catch (IOException e) {
                    DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Integrators refresh failed");
                }
            }
        });
    }

    /**
     * The base URL from the entitlement service is treated as a template and expanded with four
     * variables. redirectUrl is itself a URI template with an optional query part listing
     * errorCode, errorMessage and requestId. It tells the page how to form the callback that
     * shouldOverrideUrlLoading catches and finishAuthentication parses.
     */
    protected String buildAuthenticationUrl() {
        Map<String, String> vars = new HashMap<>();
        vars.put("uuid", _analyticsTracker.getDeviceId());
        vars.put("bundleVersion", _deviceUtils.getMarketingVersion());
        vars.put("bundleId", _entitlementService.getBundleId());
        vars.put("redirectUrl", "aemm://auth{?errorCode,errorMessage,requestId}");

        String url = _entitlementService.getWebAuthenticationBaseURL();

        return _httpUtils.expandTemplates(url, vars);
    }

    public static void showAuthenticationDialog(Activity activity) {
        // A null activity gives a null manager, and then nothing is shown.
        FragmentManager fm = activity == null ? null : activity.getFragmentManager();

        if (fm != null && fm.findFragmentByTag("WebViewAuthenticationFragment") == null) {
            WebViewAuthenticationFragment dialog = new WebViewAuthenticationFragment();
            dialog.show(fm, "WebViewAuthenticationFragment");
            // Pending transactions run at once so the new fragment can be found by its tag
            // straight away. An immediate second call then sees it and does not add another
            // dialog.
            fm.executePendingTransactions();
        }
    }

}
