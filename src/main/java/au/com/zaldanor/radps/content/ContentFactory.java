package au.com.zaldanor.radps.content;

import android.net.Uri;

import au.com.zaldanor.radps.articlemodel.Asset;
import au.com.zaldanor.radps.collectionview.CollectionContext;
import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.signal.SignalFactory;
import au.com.zaldanor.radps.utils.concurrent.PrioritizedTaskScheduler;
import au.com.zaldanor.radps.web.WebViewUtils;
import au.com.zaldanor.radps.webview.WebViewClientFactory;

import com.google.common.util.concurrent.ListenableFutureTask;

import java.io.File;
import java.util.Locale;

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

	/** Renders the pages of the open articles, one at a time, the one in view first. */
	private final PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> _renderScheduler = new PrioritizedTaskScheduler<>(1);

	@Inject
	public ContentFactory()
	{
	}

	public HtmlAssetView getContentForHtmlUri(CollectionContext context, CollectionElement collectionElement, Uri uri, boolean isMigrated)
	{
		Article article = (Article) collectionElement.getContentElement();
		return new HtmlAssetView(context, article, uri, _signalFactory, _webViewUtils, _webViewClientFactory.createInAppBrowserClient(article));
	}

	/**
	 * The renderer of a page tile's asset: a page of a PDF file, or an image.
	 */
	public AbstractRenderer getRendererForAsset(Article article, Asset asset)
	{
		File file = new File(article.getRoot(), asset.source);
		return asset.source.toLowerCase(Locale.US).endsWith(".pdf") ? new PdfPageRenderer(_renderScheduler, file, 0)
				: new ImageFileRenderer(_renderScheduler, file);
	}
}
