/*
 * Base class for the controllers that show an installed article's content on a page. Subclasses
 * supply the view, react to lifecycle, window size and memory estimates, and unload. Each
 * controller keeps the collection context it was made for, and a ready-to-display flag that starts
 * false.
 */
package au.com.zaldanor.radps.collectionview.controller;

import android.view.View;

import au.com.zaldanor.radps.articlemodel.Dimension;
import au.com.zaldanor.radps.collectionview.CollectionContext;
import au.com.zaldanor.radps.content.delegates.IContentLifecycle;
import au.com.zaldanor.radps.signal.SignalFactory;

/**
 * Shows the content of an installed article on its page: HTML, fixed-layout or PDF.
 */
public abstract class AbstractArticleContentViewController
{
	protected CollectionContext _context;
	private boolean _isReadyToDisplay = false;

	public AbstractArticleContentViewController(CollectionContext context, SignalFactory signalFactory)
	{
		_context = context;
	}

	public abstract View getView();

	public abstract void onLifecycleUpdateStarting();

	public abstract boolean addMemoryEstimate(WindowLocation location);

	public abstract void updateWindowSize(WindowSize maxSize);

	public abstract void setContentLifecycle(WindowLocation location, IContentLifecycle.LifecycleState state);

	public abstract void setContentScaleToDefault();

	public abstract void setImmediateVisibility(boolean visible);

	public abstract void unloadController();

	public abstract void setDistanceFromFocusArticle(int distanceFromFocusArticle, boolean startedFromActiveWindow);

	/**
	 * The largest size the content may take on its page.
	 */
	public void setMaxDimensions(Dimension maxImmediateDimensions, int viewableElementIndex)
	{
	}

	/**
	 * Subclasses call this when their content becomes ready or stops being ready to show.
	 */
	protected void setReadyToDisplay(boolean readyToDisplay)
	{
		_isReadyToDisplay = readyToDisplay;
	}
}
