/*
 * Shows a URL inside the app in a WebView, with a custom action bar holding back, forward,
 * stop/refresh and open-externally buttons. The URL and an optional article id come from the
 * hosting activity's intent extras. If the article is found in the database, it is passed to a
 * WebViewClientFactory to build the page's WebViewClient. The view tree is built once and cached,
 * so later onCreateView calls reattach the same WebView along with its page and history. A
 * WebChromeClient feeds load progress back into the progress bar and button states, and pause and
 * resume are forwarded to the WebView.
 */
package au.com.zaldanor.radps.webview;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import au.com.zaldanor.radps.MainApplication;
import au.com.zaldanor.radps.R;
import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.utils.ExternalIntentHandler;
import au.com.zaldanor.radps.web.WebViewUtils;

import java.sql.SQLException;

import javax.inject.Inject;

public class InAppBrowserFragment extends Fragment {

    @Inject
    ExternalIntentHandler _externalIntentHandler;

    @Inject
    WebViewUtils _webViewUtils;
    @Inject
    WebViewClientFactory _webViewClientFactory;

    /**
     * Root of the inflated layout, kept after the first onCreateView so that later calls reuse it
     * and its WebView instead of inflating again.
     */
    private ViewGroup _containerView = null;

    private WebView _webView = null;

    private ProgressBar _progressBar = null;

    private ImageButton _backButton = null;
    private ImageButton _forwardButton = null;
    private ImageButton _cancelRefreshButton = null;
    private ImageButton _externalButton = null;

    private String _url = null;
    private String _articleId = null;

    public InAppBrowserFragment() {
         super();

        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public void onDestroy() {
        // Replacing the page with about:blank stops it before the fragment goes away; there is none
        // when onCreateView never ran.
        if (_webView != null) {
            _webView.loadUrl("about:blank");
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup view = null;

        // A view can have only one parent, so the cached tree is detached from its previous
        // container before being returned. The action bar is still rebuilt because its custom view
        // is replaced on each call.
        if (_containerView != null) {
            if(_containerView.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup)_containerView.getParent();
                parent.removeView(_containerView);
            }
            updateActionBar(inflater);
            view = _containerView;
        } else {

            LayoutInflater layoutInflater = (LayoutInflater) MainApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            _containerView = (ViewGroup)layoutInflater.inflate(R.layout.in_app_browser_layout, null);
            // _webView must be set before updateActionBar, which reads the WebView's history and
            // progress. _progressBar must also be set, because updateProgress may show or hide it.
            _webView = (WebView)_containerView.findViewById(R.id.browserWebView);
            _progressBar = (ProgressBar)_containerView.findViewById(R.id.progressBar);

            updateActionBar(layoutInflater);

            // The settings below run after applyViewerConfig, so they take effect over any of the
            // same settings it makes.
            _webViewUtils.applyViewerConfig(_webView);

            // Force zoom out using WebView

            _webView.getSettings().setLoadWithOverviewMode(true);
            _webView.getSettings().setUseWideViewPort(true);

            // enable built in zoom controls
            _webView.getSettings().setSupportZoom(true);
            _webView.getSettings().setBuiltInZoomControls(true);
            // hide the native zoom controls
            _webView.getSettings().setDisplayZoomControls(false);

            // Reads the activity's intent, not the fragment's arguments. The extras bundle must
            // exist, with url for the page and articleId optional.
            Bundle bundle = getActivity().getIntent().getExtras();
            _url = bundle.getString("url");
            _articleId = bundle.getString("articleId");

            Article article = null;

            // article stays null when no id was given or the query throws. The client built from
            // null then does no shared-resource mapping, since its checks require an Article.
            if (_articleId != null) {
                synchronized (Article.DATABASE_LOCK) {
                    try {
                        article = Article.getDao().queryForId(_articleId);
                    } catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load Article from Database");
                    }
                }
            }

            InAppBrowserClient inAppBrowserWebViewClient = _webViewClientFactory.createInAppBrowserClient(article);
            _webView.setWebViewClient(inAppBrowserWebViewClient);

            _webView.setWebChromeClient(_webChromeClient);

            _webView.loadUrl(_url);

            view = _containerView;
        }

        return view;
    }

    private void updateActionBar(LayoutInflater inflater) {
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();

        // setDisplayOptions(0, mask) clears only the masked flag. These two calls hide the home
        // icon and the title and leave the other options as they were.
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);

        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);

        actionBar.setDisplayShowCustomEnabled(true);
        View actionBarView = inflater.inflate(R.layout.in_app_browser_action_bar_layout, null);
        actionBar.setCustomView(actionBarView);

        _backButton = (ImageButton)actionBarView.findViewById(R.id.actionBarBackBtn);
        _backButton.setOnClickListener(_goBackClickListener);
        _forwardButton = (ImageButton)actionBarView.findViewById(R.id.actionBarForwardBtn);
        _forwardButton.setOnClickListener(_goForwardClickListener);
        updateNavigationButtons();

        _cancelRefreshButton = (ImageButton)actionBarView.findViewById(R.id.actionBarRefreshBtn);
        _cancelRefreshButton.setOnClickListener(_cancelRefreshClickListener);
        // Brings the cancel/refresh button in line with the WebView's current load state, which
        // matters when a cached WebView is reattached mid-load or already finished.
        updateProgress(_webView.getProgress());

        _externalButton = (ImageButton)actionBarView.findViewById(R.id.actionBarExternalBtn);
        _externalButton.setOnClickListener(_openExternalClickListener);
    }

    private void updateNavigationButtons() {
        _backButton.setEnabled(_webView.canGoBack());
        _forwardButton.setEnabled(_webView.canGoForward());
    }

    private void updateProgress(int newProgress) {
        // Progress callbacks can arrive while the fragment is detached, and getResources below
        // needs it to be added.
        if (!isAdded()) {
            return;
        }

        // For example, progress 30 with the bar hidden shows the bar and turns the button into
        // cancel. Later values under 100 only move the bar, and 100 hides it and turns the button
        // back into refresh.
        if (newProgress < 100 && _progressBar.getVisibility() == ProgressBar.GONE) {
            _progressBar.setVisibility(ProgressBar.VISIBLE);
            _cancelRefreshButton.setImageResource(R.drawable.ic_close);
            _cancelRefreshButton.setContentDescription(getResources().getString(R.string.access_cancel));
        }
        _progressBar.setProgress(newProgress);
        if (newProgress == 100) {
            _progressBar.setVisibility(ProgressBar.GONE);
            _cancelRefreshButton.setImageResource(R.drawable.ic_refresh);
            _cancelRefreshButton.setContentDescription(getResources().getString(R.string.access_refresh));
        }
    }

    private final View.OnClickListener _cancelRefreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses the same threshold of 100 as updateProgress, so the click matches the icon
            // shown: reload when loaded, stop otherwise.
            if (_webView.getProgress() == 100) {
                _webView.reload();
            } else {
                _webView.stopLoading();
            }
        }
    };

    private final View.OnClickListener _goBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            _webView.goBack();
            // Re-reads history right away, and the chrome client's progress callback refreshes the
            // buttons again as the new page loads.
            updateNavigationButtons();
        }
    };

    private final View.OnClickListener _goForwardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            _webView.goForward();
            updateNavigationButtons();
        }
    };

    private final View.OnClickListener _openExternalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            _externalIntentHandler.handleUri(Uri.parse(_webView.getUrl()));
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // The WebView exists only once onCreateView has run, so pause and resume skip it before
        // then.
        if (_webView != null) {
            _webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (_webView != null) {
            _webView.onResume();
        }
    }

    private final WebChromeClient _webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            updateProgress(newProgress);
            updateNavigationButtons();
       }
   };
}
