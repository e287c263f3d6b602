package au.com.zaldanor.radps.collectionview.controller;

import android.view.View;
import android.widget.FrameLayout;

import au.com.zaldanor.radps.analytics.ArticleEvents;
import au.com.zaldanor.radps.analytics.CollectionEvents;
import au.com.zaldanor.radps.collectionview.CollectionContext;
import au.com.zaldanor.radps.content.delegates.IContentLifecycle;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.signal.SignalFactory;

/**
 * The page of a PDF article: its pages, fit to the page's width.
 */
public class PdfFitWidthArticleContentViewController extends AbstractArticleContentViewController
{
	private final FrameLayout _view;

	public PdfFitWidthArticleContentViewController(CollectionContext context, CollectionElement collectionElement, int distanceFromFocusArticle, SignalFactory signalFactory, CollectionEvents collectionEvents, ArticleEvents articleEvents)
	{
		super(context, signalFactory);
		_view = new FrameLayout(context.getActivity());
	}

	@Override
	public View getView()
	{
		return _view;
	}

	@Override
	public void onLifecycleUpdateStarting()
	{
	}

	@Override
	public boolean addMemoryEstimate(WindowLocation location)
	{
		return true;
	}

	@Override
	public void updateWindowSize(WindowSize maxSize)
	{
		maxSize.consumeVerticalSlice();
	}

	@Override
	public void setContentLifecycle(WindowLocation location, IContentLifecycle.LifecycleState state)
	{
	}

	@Override
	public void setContentScaleToDefault()
	{
	}

	@Override
	public void setImmediateVisibility(boolean visible)
	{
	}

	@Override
	public void unloadController()
	{
	}

	@Override
	public void setDistanceFromFocusArticle(int distanceFromFocusArticle, boolean startedFromActiveWindow)
	{
	}
}
