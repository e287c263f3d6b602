package au.com.zaldanor.radps.collectionview.controller;

import android.net.Uri;

import au.com.zaldanor.radps.collectionview.CollectionContext;
import au.com.zaldanor.radps.model.ContentElement;
import au.com.zaldanor.radps.model.FilteredCollection;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.model.joins.UnversionedReference;

/**
 * Moves the collection screen of one open collection: opens its elements, and follows the links of its
 * content.
 */
public class NavigationController
{
	private final CollectionContext _context;

	public NavigationController(CollectionContext context)
	{
		_context = context;
	}

	/**
	 * Opens a sub-collection, or moves to an article's page.
	 */
	public void openElement(CollectionElement element)
	{
		_context.getCollectionActivity().getCollectionViewController().openElement(element);
	}

	public void showLatestVersion(UnversionedReference<FilteredCollection> reference)
	{
		_context.getCollectionActivity().getCollectionViewController().showLatestVersion(reference);
	}

	public void handleNavToUri(Uri uri)
	{
	}

	public void handleGoToUri(Uri uri)
	{
	}

	public void handleUri(ContentElement contentElement, Uri uri, boolean fromWebView)
	{
	}
}
