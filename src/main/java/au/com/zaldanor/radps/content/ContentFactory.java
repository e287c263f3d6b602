package au.com.zaldanor.radps.content;

import android.net.Uri;

import au.com.zaldanor.radps.collectionview.CollectionContext;
import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.signal.SignalFactory;
import au.com.zaldanor.radps.web.WebViewUtils;
import au.com.zaldanor.radps.webview.WebViewClientFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Makes the content of article pages.
 */
@Singleton
public class ContentFactory
{
	@Inject SignalFactory _signalFactory;
	@Inject WebViewUtils _webViewUtils;
	@Inject WebViewClientFactory _webViewClientFactory;

	@Inject
	public ContentFactory()
	{
	}

	public HtmlAssetView getContentForHtmlUri(CollectionContext context, CollectionElement collectionElement, Uri uri, boolean isMigrated)
	{
		Article article = (Article) collectionElement.getContentElement();
		return new HtmlAssetView(context, article, uri, _signalFactory, _webViewUtils, _webViewClientFactory.createInAppBrowserClient(article));
	}
}
