package au.com.zaldanor.radps.webview;

import au.com.zaldanor.radps.model.Article;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Makes the web view clients of the app's web views.
 */
@Singleton
public class WebViewClientFactory
{
	@Inject
	public WebViewClientFactory()
	{
	}

	/**
	 * @param article the article whose shared resources the client serves from disk; may be null.
	 */
	public InAppBrowserClient createInAppBrowserClient(Article article)
	{
		return new InAppBrowserClient(article);
	}
}
