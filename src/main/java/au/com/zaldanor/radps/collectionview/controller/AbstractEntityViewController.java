package au.com.zaldanor.radps.collectionview.controller;

import android.view.View;

import au.com.zaldanor.radps.collectionview.CollectionContext;
import au.com.zaldanor.radps.model.joins.CollectionElement;

/**
 * The controller of one page of an open collection: its browse page or one of its articles.
 */
public abstract class AbstractEntityViewController
{
	protected final CollectionContext _context;
	protected final CollectionElement _collectionElement;

	protected AbstractEntityViewController(CollectionContext context, CollectionElement collectionElement)
	{
		_context = context;
		_collectionElement = collectionElement;
	}

	public CollectionElement getCollectionElement()
	{
		return _collectionElement;
	}

	public abstract View getView();

	/**
	 * @param distance the page's distance from the page in view, in pages: 0 in view, negative to the left.
	 */
	public abstract void setDistanceFromInView(int distance);

	/**
	 * Releases the page's content and handlers; the page is not shown again.
	 */
	public abstract void unload();
}
