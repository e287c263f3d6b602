package au.com.zaldanor.radps.collectionview.controller;

import au.com.zaldanor.radps.analytics.ArticleEvents;
import au.com.zaldanor.radps.analytics.CollectionEvents;
import au.com.zaldanor.radps.articlemodel.Dimension;
import au.com.zaldanor.radps.collectionview.CollectionContext;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.signal.SignalFactory;

/**
 * The page of a PDF article (or of any article not fitted to the screen): its tiles as the fixed-layout page
 * shows them, each fitted to the page's width.
 */
public class PdfFitWidthArticleContentViewController extends FixedLayoutArticleContentViewController
{
	public PdfFitWidthArticleContentViewController(CollectionContext context, CollectionElement collectionElement, int distanceFromFocusArticle, SignalFactory signalFactory, CollectionEvents collectionEvents, ArticleEvents articleEvents)
	{
		super(context, collectionElement, distanceFromFocusArticle, false, signalFactory, collectionEvents, articleEvents);
	}

	@Override
	protected float scale(Dimension articleSize, Dimension pageSize)
	{
		return (float) pageSize.width / articleSize.width;
	}
}
