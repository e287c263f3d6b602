/*
 * Bundles what the controllers of one open collection share: the activity, the fragment, the shown
 * and drawer collection elements, the publication, the controller factory and a navigation
 * controller. Most of it is fixed at construction. The download manager is the exception: it stays
 * null until setDownloadManager is called, so callers of getDownloadManager must cope with null
 * before then. The navigation controller is built from this context, after every final field is
 * assigned.
 */
package au.com.zaldanor.radps.collectionview;

import android.app.Activity;

import au.com.zaldanor.radps.collectionview.controller.HudViewController;
import au.com.zaldanor.radps.collectionview.controller.NavigationController;
import au.com.zaldanor.radps.collectionview.controller.ViewControllerFactory;
import au.com.zaldanor.radps.model.Collection;
import au.com.zaldanor.radps.model.Publication;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.model.joins.UnversionedReference;
import au.com.zaldanor.radps.operation.article.ApplicationDownloadManager;
import au.com.zaldanor.radps.operation.article.CollectionDownloadManager;

/**
 * What the controllers of one open collection share: the screen, the collection, the publication and the
 * top-level (drawer) collection, and the collection's downloads.
 */
public class CollectionContext
{
	private final CollectionActivity _activity;
	private final CollectionElement _collectionElement;
	private final UnversionedReference<Publication> _publication;
	private final CollectionElement _drawerCollectionElement;
	private final CollectionFragment _fragment;
	private final ViewControllerFactory _controllerFactory;
	private final NavigationController _navigationController;
	private CollectionDownloadManager _downloadManager;

	public CollectionContext(CollectionActivity activity, HudViewController hudViewController, CollectionElement collectionElement,
			UnversionedReference<Publication> publication, CollectionElement contentListing, CollectionFragment fragment,
			ApplicationDownloadManager applicationDownloadManager, ViewControllerFactory controllerFactory, boolean isExecutingOpenTo)
	{
		_activity = activity;
		_collectionElement = collectionElement;
		_publication = publication;
		_drawerCollectionElement = contentListing;
		_fragment = fragment;
		_controllerFactory = controllerFactory;
		// Made last, so the NavigationController is handed a context whose other fields are
		// already set.
		_navigationController = new NavigationController(this);
	}

	/**
	 * Returns the same object as getCollectionActivity, typed as a plain Activity for callers that
	 * need only that.
	 */
	public Activity getActivity()
	{
		return _activity;
	}

	public CollectionActivity getCollectionActivity()
	{
		return _activity;
	}

	public CollectionFragment getFragment()
	{
		return _fragment;
	}

	/**
	 * The element of the collection this context shows.
	 */
	public CollectionElement getCollectionElement()
	{
		return _collectionElement;
	}

	public ViewControllerFactory getControllerFactory()
	{
		return _controllerFactory;
	}

	public NavigationController getNavigationController()
	{
		return _navigationController;
	}

	public UnversionedReference<Publication> getPublication()
	{
		return _publication;
	}

	public CollectionElement getDrawerCollectionElement()
	{
		return _drawerCollectionElement;
	}

	public Collection getDrawerCollection()
	{
		// Casts the drawer element's content to Collection; if that content is not a Collection,
		// this throws ClassCastException.
		return (Collection) _drawerCollectionElement.getContentElement();
	}

	/**
	 * Null until setDownloadManager has run.
	 */
	public CollectionDownloadManager getDownloadManager()
	{
		return _downloadManager;
	}

	/**
	 * Set by the collection's screen once it has made it.
	 */
	public void setDownloadManager(CollectionDownloadManager downloadManager)
	{
		_downloadManager = downloadManager;
	}
}
