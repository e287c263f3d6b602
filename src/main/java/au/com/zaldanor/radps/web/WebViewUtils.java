package au.com.zaldanor.radps.web;

import android.webkit.WebSettings;
import android.webkit.WebView;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Settings shared by the app's web views (web sign-in, in-app browser). Only one instance is kept
 * per object graph.
 */
@Singleton
public class WebViewUtils
{
	@Inject
	public WebViewUtils()
	{
	}

	/**
	 * Sets what a viewer's pages need: JavaScript and DOM storage on.
	 */
	public void applyViewerConfig(WebView webView)
	{
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
	}
}
