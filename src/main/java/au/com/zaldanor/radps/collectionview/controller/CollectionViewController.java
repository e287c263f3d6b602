/*
 * Runs the collection screen: a stack of open collections, each a CollectionScreen whose pages sit
 * in a paged scroll view laid over the screen opened before it. Opening at start, opening a search
 * and opening a new version work out the element on the background executor through
 * openInBackground. The element is then opened, or the failure shown, on the UI thread.
 * openElement moves to an article's page, or returns to an open collection by closing the screens
 * above it, or pushes a new screen once the entitlement check passes. A screen's page change sets
 * the scroll position its download manager orders by, and the distance of every page, which drives
 * each article's download and content. closeScreen unloads the pages and destroys the screen's
 * download manager.
 */
package au.com.zaldanor.radps.collectionview.controller;

import android.net.Uri;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import au.com.zaldanor.radps.MainApplication;
import au.com.zaldanor.radps.R;
import au.com.zaldanor.radps.analytics.CollectionEvents;
import au.com.zaldanor.radps.auth.AuthenticationModel;
import au.com.zaldanor.radps.collectionview.CollectionActivity;
import au.com.zaldanor.radps.collectionview.CollectionContext;
import au.com.zaldanor.radps.collectionview.CollectionFragment;
import au.com.zaldanor.radps.collectionview.paywall.PaywallDialogFragment;
import au.com.zaldanor.radps.collectionview.pinning.PinManager;
import au.com.zaldanor.radps.entitlement.Entitlement;
import au.com.zaldanor.radps.model.enums.AccessState;
import au.com.zaldanor.radps.collectionview.view.SplashScreenView;
import au.com.zaldanor.radps.configuration.SettingsService;
import au.com.zaldanor.radps.content.MediaPlaybackManager;
import au.com.zaldanor.radps.content.MemoryManager;
import au.com.zaldanor.radps.content.ScrollView2D;
import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.entitlement.EntitlementService;
import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.Collection;
import au.com.zaldanor.radps.model.FilteredCollection;
import au.com.zaldanor.radps.model.Publication;
import au.com.zaldanor.radps.model.Purgeable;
import au.com.zaldanor.radps.model.factory.EntityFactory;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.model.joins.UnversionedReference;
import au.com.zaldanor.radps.model.vo.CollectionDescriptor;
import au.com.zaldanor.radps.model.vo.EntityDescriptor;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.OperationFactory;
import au.com.zaldanor.radps.operation.OperationState;
import au.com.zaldanor.radps.operation.article.ApplicationDownloadManager;
import au.com.zaldanor.radps.operation.article.CollectionDownloadManager;
import au.com.zaldanor.radps.operation.helpers.CollectionDependencyHelper;
import au.com.zaldanor.radps.operation.purge.PurgeManager;
import au.com.zaldanor.radps.operation.refresh.SearchRefreshOperation;
import au.com.zaldanor.radps.ViewerException;
import au.com.zaldanor.radps.ViewerExceptionCode;
import au.com.zaldanor.radps.placeholder.peekaboo.PeekabooManager;
import au.com.zaldanor.radps.signal.Signal;
import au.com.zaldanor.radps.signal.collection.ISignalingPagedChunk;
import au.com.zaldanor.radps.utils.DatabaseUtils;
import au.com.zaldanor.radps.utils.EntityDeliveryServiceParser;
import au.com.zaldanor.radps.utils.HttpUtils;
import au.com.zaldanor.radps.utils.NetworkUtils;
import au.com.zaldanor.radps.utils.concurrent.BackgroundExecutor;
import au.com.zaldanor.radps.utils.concurrent.ThreadUtils;
import au.com.zaldanor.radps.utils.factories.ViewFactory;
import au.com.zaldanor.radps.webview.DpsCordovaWebViewFactory;

import com.j256.ormlite.stmt.SelectArg;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.inject.Inject;

import dagger.ObjectGraph;

/**
 * The collection screen's controller. It loads the publication and its top-level collection, from the
 * delivery service on the first run and from the database after, then opens what the LoadAt names. Each
 * open collection is a row of pages (its browse page, then its articles) on top of the one it was opened
 * from; back closes it.
 */
public class CollectionViewController
{
	/**
	 * These fields are filled by the application graph's inject call, which the constructor makes
	 * first.
	 */
	@Inject BackgroundExecutor _executor;
	@Inject EntityFactory _entityFactory;
	@Inject ViewFactory _viewFactory;
	@Inject ViewControllerFactory _controllerFactory;
	@Inject MemoryManager _memoryManager;
	@Inject ThreadUtils _threadUtils;
	@Inject MediaPlaybackManager _mediaManager;
	@Inject PeekabooManager _peekabooManager;
	@Inject NetworkUtils _networkUtils;
	@Inject EntitlementService _entitlementService;
	@Inject CollectionViewUtils _collectionViewUtils;
	@Inject ApplicationDownloadManager _applicationDownloadManager;
	@Inject AuthenticationModel _authenticationModel;
	@Inject DpsCordovaWebViewFactory _webViewFactory;
	@Inject PinManager _pinManager;

	private final CollectionActivity _activity;
	private final HudViewController _hudViewController;
	private final CollectionFragment _fragment;
	/**
	 * The stack of open collections: push and peek work on the head, so peek gives the one shown
	 * on top.
	 */
	private final Deque<CollectionScreen> _screens = new ArrayDeque<>();
	/**
	 * Set by loadPublication on the background thread before any screen is made.
	 */
	private UnversionedReference<Publication> _publication;
	/**
	 * The top-level collection's element; it is replaced when a newer version is shown.
	 */
	private CollectionElement _drawerCollectionElement;

	public CollectionViewController(CollectionActivity activity, HudViewController hudViewController, CollectionFragment fragment, final LoadAt loadAt)
	{
		// Must come first, because the injected executor and thread utils are used below.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_activity = activity;
		_hudViewController = hudViewController;
		_fragment = fragment;
		openInBackground(new ElementLoad()
		{
			@Override
			public CollectionElement load() throws Throwable
			{
				// Runs on the background thread, since it reads the database and may fetch from
				// the network.
				loadPublication();
				_threadUtils.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						_hudViewController.setDrawerCollection(_drawerCollectionElement);
					}
				});
				// A search LoadAt opens its search results, an element id opens that stored
				// element, and any other type opens the top-level collection.
				if (loadAt.getType() == LoadAt.Type.LOAD_VIA_SEARCH)
					return rootElement(searchCollection(loadAt.getSearchString()));
				return loadAt.getType() == LoadAt.Type.LOAD_VIA_ELEMENT_ID
						? CollectionElement.getDao().queryForId(loadAt.getCollectionElementId()) : _drawerCollectionElement;
			}
		});
	}

	/**
	 * The background part of opening an element: works out which.
	 */
	private interface ElementLoad
	{
		CollectionElement load() throws Throwable;
	}

	/**
	 * Works out on the background executor the element to open, then opens it on the UI thread; a failure is
	 * shown in place of the collection.
	 */
	private void openInBackground(final ElementLoad work)
	{
		// Runs the load on the executor's thread; only its result or failure crosses to the UI
		// thread.
		_executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				CollectionElement element = null;
				Throwable failure = null;
				try
				{
					element = work.load();
				}
				catch (Throwable t)
				{
					failure = t;
				}
				final CollectionElement opened = element;
				final Throwable error = failure;
				_threadUtils.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// A failure puts a splash message in place of the collection; otherwise
						// the element is opened.
						if (error != null)
							showError(error);
						else
							openElement(opened);
					}
				});
			}
		});
	}

	/**
	 * The publication and its top-level collection: the stored ones, or else fetched and stored.
	 */
	private void loadPublication() throws Throwable
	{
		ObjectGraph graph = MainApplication.getApplication().getApplicationGraph();
		SettingsService settings = graph.get(SettingsService.class);
		// The database is tried first, so only a run with no stored publication needs the network.
		Publication publication = graph.get(DatabaseUtils.class).getPublication(settings.getProjectId());
		if (publication == null)
		{
			publication = (Publication) _entityFactory.getOrCreateEntity(fetch(settings.getPublicationHref(), false));
			publication.persist();
		}
		_publication = _entityFactory.getOrCreateUnversionedReference(publication);

		String topHref = publication.getTopLevelContentHref();
		// The stored collection is looked up by the last path segment of its href; for "/a/b/top"
		// the name is "top".
		Collection top = graph.get(DatabaseUtils.class).getLatestCollectionByName(topHref.substring(topHref.lastIndexOf('/') + 1));
		if (top == null)
		{
			CollectionDescriptor desc = (CollectionDescriptor) fetch(topHref, true);
			// Its dependencies are updated before the collection entity is made from the
			// descriptor.
			graph.get(CollectionDependencyHelper.class).updateDependencies(desc, false, true);
			top = _entityFactory.getOrCreateFilteredCollection(desc);
			top.persist();
		}
		UnversionedReference<FilteredCollection> reference = _entityFactory.getOrCreateUnversionedReference((FilteredCollection) top);
		// The root element is made for the reference's current version.
		_drawerCollectionElement = rootElement(reference.getCurrent());
	}

	private EntityDescriptor fetch(String href, boolean collection) throws Throwable
	{
		ObjectGraph graph = MainApplication.getApplication().getApplicationGraph();
		HttpUtils http = graph.get(HttpUtils.class);
		// The call is executed synchronously, so fetch runs only on background threads.
		Request request = http.createRequestBuilder().url(graph.get(SettingsService.class).createDeliveryUrl(href)).build();
		Response response = http.getHttpClient().newCall(request).execute();
		try
		{
			// A failed status becomes an IOException naming the href and the response, which
			// openInBackground shows as the error.
			if (!response.isSuccessful())
				throw new IOException(href + ": " + response);
			EntityDeliveryServiceParser parser = graph.get(EntityDeliveryServiceParser.class);
			return collection ? parser.parseCollection(response.body().byteStream()) : parser.parseEntity(response.body().byteStream());
		}
		finally
		{
			// The body is closed whether parsing succeeds, parsing throws, or the status failed.
			response.body().close();
		}
	}

	/**
	 * The stored element that holds a top-level collection, which no collection holds; made when there is none.
	 */
	private CollectionElement rootElement(Collection collection) throws Exception
	{
		// A null collectionId marks an element that no collection holds; SelectArg binds the id as
		// a query argument.
		CollectionElement element = CollectionElement.getDao().queryBuilder().where().isNull("collectionId").and()
				.eq("contentId", new SelectArg(collection.getId())).queryForFirst();
		if (element == null)
		{
			element = _entityFactory.createCollectionElement(null, collection, 0, -1, null, null);
			// Stored, so the next lookup finds this element instead of making a new one.
			element.persist();
		}
		return element;
	}

	/**
	 * Opens a collection element on top of the open ones, or goes back to it when it is open; for an article
	 * of the open collection, moves to its page.
	 */
	public void openElement(CollectionElement element)
	{
		CollectionScreen current = _screens.peek();
		// An article never gets a screen of its own; it is shown in the current screen, and
		// nothing happens if it has no page there yet.
		if (element.getContentElement() instanceof Article && current != null)
		{
			current.showArticle(element);
			return;
		}
		// For example, with A under B under C, opening A closes C and then B, leaving A on top.
		for (CollectionScreen open : _screens)
		{
			if (open._context.getCollectionElement().getId().equals(element.getId()))
			{
				while (_screens.peek() != open)
					closeScreen();
				// The title follows the collection returned to.
				_hudViewController.setTitle(element.getContentElement().getTitle());
				return;
			}
		}
		Collection collection = (Collection) element.getContentElement();
		// A protected collection without a current entitlement shows the paywall and pushes
		// nothing.
		Entitlement entitlement = _entitlementService.getExistingEntitlement(collection.getProductIds());
		if (collection.getAccessState() == AccessState.PROTECTED && (entitlement == null || !entitlement.isEntitlement()))
		{
			PaywallDialogFragment.showDialog(_activity, collection);
			return;
		}
		// The fragment may not have made its view yet; running its pending transactions makes it.
		if (_fragment.getCollectionView() == null)
			_fragment.getFragmentManager().executePendingTransactions();
		CollectionScreen screen = new CollectionScreen(element);
		_screens.push(screen);
		// Added last, so it covers the screens below it at full size.
		_fragment.getCollectionView().addView(screen._scrollView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		_hudViewController.setTitle(element.getContentElement().getTitle());
		MainApplication.getApplication().getApplicationGraph().get(CollectionEvents.class).trackOpen(element, screen._context);
	}

	/**
	 * Opens the element that a find-element LoadAt names in the open collection of its element id: loads the
	 * collection's page of elements holding it, then moves to it, an article, or opens it, a sub-collection.
	 */
	public void loadAt(final LoadAt loadAt)
	{
		final CollectionScreen screen = _screens.peek();
		// Ignored unless the top screen is the collection the LoadAt names.
		if (screen == null || !screen._context.getCollectionElement().getId().equals(loadAt.getCollectionElementId()))
			return;
		_executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Collection collection = (Collection) screen._context.getCollectionElement().getContentElement();
					Operation<?> load = MainApplication.getApplication().getApplicationGraph().get(OperationFactory.class)
							.createCollectionLoadElementsOperation(collection, new LoadAtTarget(loadAt.getType(), loadAt.getChildTarget()));
					// Started and awaited on the executor's thread, like the other operations
					// here.
					load.start();
					load.waitForCompletion();
					final CollectionElement element = find(collection, loadAt.getChildTarget());
					// A target that is not found after the load is dropped without notice.
					if (element == null)
						return;
					((BrowseViewController) screen._controllers.get(0)).showElements();
					_threadUtils.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// Screens may have been opened or closed during the load; the target
							// is then not opened.
							if (_screens.peek() != screen)
								return;
							openElement(element);
							// The anchor is set after openElement has moved to the article's page.
							if (loadAt.getChildTarget() instanceof LoadAt.ArticleTarget && ((LoadAt.ArticleTarget) loadAt.getChildTarget()).fragment != null)
								((Article) element.getContentElement()).setNamedAnchor(((LoadAt.ArticleTarget) loadAt.getChildTarget()).fragment);
						}
					});
				}
				catch (Throwable t)
				{
					DpsLog.e(DpsLogCategory.CHUNKS, t, "Unable to load %s", loadAt);
				}
			}
		});
	}

	/**
	 * The loaded element of the collection that the target names; null when none is loaded.
	 */
	private static CollectionElement find(Collection collection, LoadAt.Target target)
	{
		// Chunks and elements are searched in order and the first match wins; both name and kind
		// must match, so an article and a collection with the same name are told apart.
		for (ISignalingPagedChunk chunk : collection.getChunks().getChunks())
			for (CollectionElement element : chunk.getElements())
				if (element.getContentElement().getName().equals(target.name)
						&& (element.getContentElement() instanceof Article) == (target.type == LoadAt.TargetType.ARTICLE))
					return element;
		return null;
	}

	/**
	 * Moves to the page of the open collection's article of that name, if it shows one.
	 */
	public void showArticle(String name)
	{
		CollectionScreen current = _screens.peek();
		// Starts at 1 to skip the browse page; the loop does not stop at a match, so with repeated
		// names the last match's page is shown.
		if (current != null)
			for (int i = 1; i < current._controllers.size(); i++)
				if (current._controllers.get(i).getCollectionElement().getContentElement().getName().equals(name))
					current._scrollView.setPage(i);
	}

	/**
	 * Opens the search collection of the term.
	 */
	public void search(final String term)
	{
		openInBackground(new ElementLoad()
		{
			@Override
			public CollectionElement load() throws Throwable
			{
				return rootElement(searchCollection(term));
			}
		});
	}

	/**
	 * The search collection of the term, fetched, stored and refreshed with the app's search refresh, which
	 * tracks the search; one without results is shown as such.
	 */
	private Collection searchCollection(String term) throws Throwable
	{
		ObjectGraph graph = MainApplication.getApplication().getApplicationGraph();
		// For example, the term "red car" gives a path ending "/search/red%20car".
		CollectionDescriptor desc = (CollectionDescriptor) fetch("/publication/" + graph.get(SettingsService.class).getProjectId()
				+ "/search/" + Uri.encode(term), true);
		graph.get(CollectionDependencyHelper.class).updateDependencies(desc, false, true);
		Collection collection = _entityFactory.getOrCreateFilteredCollection(desc);
		collection.persist();
		SearchRefreshOperation refresh = graph.get(OperationFactory.class).createSearchRefreshOperation(collection);
		refresh.start();
		refresh.waitForCompletion();
		Throwable failure = refresh.getThrowable();
		// A search with no results still returns its collection, whose browse page shows it as
		// empty; any other failure is thrown on to showError.
		if (refresh.getState() != OperationState.COMPLETED && !(failure instanceof ViewerException
				&& ((ViewerException) failure).getErrorCode() == ViewerExceptionCode.SEARCH_COLLECTION_NO_RESULTS))
			throw failure;
		return collection;
	}

	/**
	 * Shows the latest version of the top-level collection in place of the open ones.
	 */
	public void showLatestVersion(final UnversionedReference<FilteredCollection> reference)
	{
		openInBackground(new ElementLoad()
		{
			@Override
			public CollectionElement load() throws Throwable
			{
				// Runs on the background thread; the run below closing every screen is posted
				// before openInBackground posts the opening of the returned element.
				reference.makeLatestCurrent();
				_drawerCollectionElement = rootElement(reference.getCurrent());
				_threadUtils.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						while (!_screens.isEmpty())
							closeScreen();
						_hudViewController.setDrawerCollection(_drawerCollectionElement);
					}
				});
				return _drawerCollectionElement;
			}
		});
	}

	/**
	 * @return false when there is nothing to go back to: the top-level collection's browse page is shown.
	 */
	public boolean onBackPressed()
	{
		CollectionScreen current = _screens.peek();
		if (current == null)
			return false;
		// From an article page, back first returns to the browse page.
		if (current._scrollView.getPage() > 0)
		{
			current._scrollView.setPage(0);
			return true;
		}
		// The last screen is never closed; false lets the caller handle back.
		if (_screens.size() == 1)
			return false;
		closeScreen();
		_hudViewController.setTitle(_screens.peek()._context.getCollectionElement().getContentElement().getTitle());
		return true;
	}

	/**
	 * The open collection on top; null before the first opens.
	 */
	public CollectionContext getCurrentContext()
	{
		return _screens.isEmpty() ? null : _screens.peek()._context;
	}

	private void closeScreen()
	{
		CollectionScreen screen = _screens.pop();
		// Unloading first releases each article's download, content and purge block before the
		// download manager is destroyed.
		for (AbstractEntityViewController controller : screen._controllers)
			controller.unload();
		// Removed from the application download manager before it is purged and destroyed.
		_applicationDownloadManager.removeFragmentDownloadManager(screen._downloadManager);
		screen._downloadManager.purgeAndDestroy();
		// Removing the scroll view uncovers the screen below.
		_fragment.getCollectionView().removeView(screen._scrollView);
	}

	private void showError(Throwable t)
	{
		if (_fragment.getCollectionView() == null)
			_fragment.getFragmentManager().executePendingTransactions();
		SplashScreenView splash = _viewFactory.createSplashScreenView(_activity, _fragment.getCollectionView());
		// String.valueOf turns a null message into "null" instead of throwing.
		splash.setText(_activity.getString(R.string.collection_load_error, String.valueOf(t.getMessage())));
		_fragment.getCollectionView().addView(splash);
	}

	/**
	 * One open collection: its browse page, then a page for each of its articles.
	 */
	private class CollectionScreen
	{
		private final CollectionContext _context;
		private final ScrollView2D _scrollView;
		/**
		 * VIEWING mode: page changes set its position, which orders this screen's downloads.
		 */
		private final CollectionScrollPositionManager _scrollPositionManager;
		private final CollectionDownloadManager _downloadManager;
		private final List<AbstractEntityViewController> _controllers = new ArrayList<>();

		CollectionScreen(CollectionElement element)
		{
			// The context takes the publication and drawer element as they stand when the screen
			// opens.
			_context = _controllerFactory.createCollectionContext(_activity, _hudViewController, element, _publication,
					_drawerCollectionElement, _fragment, _applicationDownloadManager, false);
			_scrollPositionManager = _controllerFactory.createCollectionScrollPositionManager(element, (Collection) element.getContentElement(),
					CollectionScrollPositionManager.ScrollPositionManagerMode.VIEWING, false);
			_downloadManager = _controllerFactory.createCollectionDownloadManager(element, _scrollPositionManager);
			// Must be set before any page is made, because article pages request downloads from
			// the context's download manager in their constructors.
			_context.setDownloadManager(_downloadManager);
			// The dwell manager is made here, but no reference to it is kept.
			_controllerFactory.createMeteringDwellManager(_context, _scrollPositionManager);
			_applicationDownloadManager.addFragmentDownloadManager(_downloadManager);
			_scrollView = _viewFactory.createScrollView(_activity);

			// The browse page is page 0, with distance 0 and window index 0.
			BrowseViewController browse = (BrowseViewController) _controllerFactory.createEntityViewController(_context, element, 0, 0, true, false);
			// Article pages are added only through this handler, as the browse page reports its
			// elements.
			browse.getElementsChangedSignal().add(_elementsChangedHandler);
			addPage(browse);
			recordAccess(0);
			_scrollView.getPageChangedSignal().add(_pageChangedHandler);
		}

		/**
		 * The collection or article of the page shown was accessed now, which puts it last in the purge order.
		 */
		private void recordAccess(int page)
		{
			// For example, recordAccess(0) marks the collection of the browse page itself.
			Purgeable shown = (Purgeable) _controllers.get(page).getCollectionElement().getContentElement();
			MainApplication.getApplication().getApplicationGraph().get(PurgeManager.class).updateAccessedTime(shown, System.currentTimeMillis());
		}

		private void addPage(AbstractEntityViewController controller)
		{
			_controllers.add(controller);
			_scrollView.addView(controller.getView());
		}

		void showArticle(CollectionElement element)
		{
			for (int i = 0; i < _controllers.size(); i++)
				if (_controllers.get(i).getCollectionElement().getId().equals(element.getId()))
					_scrollView.setPage(i);
		}

		/**
		 * Adds a page for each article that is not shown yet; the drawer lists the top-level collection's
		 * sub-collections once its elements are there.
		 */
		private final Signal.Handler<List<CollectionElement>> _elementsChangedHandler = new Signal.Handler<List<CollectionElement>>()
		{
			@Override
			public void onDispatch(List<CollectionElement> elements)
			{
				// Each dispatch for the top-level collection refreshes the drawer with its
				// elements as now loaded.
				if (_context.getCollectionElement() == _drawerCollectionElement)
					_hudViewController.setDrawerCollection(_drawerCollectionElement);
				for (CollectionElement element : elements)
				{
					// Only articles get pages; sub-collections are reached from their cards.
					if (element.getContentElement() instanceof Article && !isShown(element))
					{
						int index = _controllers.size();
						// For example, with page 0 in view and three pages made, a new article
						// gets index 3 and distance 3. That is beyond two pages, so it waits
						// without downloading until the reader comes nearer.
						addPage(_controllerFactory.createEntityViewController(_context, element, index - _scrollView.getPage(), index, false, false));
					}
				}
			}
		};

		private boolean isShown(CollectionElement element)
		{
			// Matched by id, not by instance.
			for (AbstractEntityViewController controller : _controllers)
				if (controller.getCollectionElement().getId().equals(element.getId()))
					return true;
			return false;
		}

		private final Signal.Handler<Integer> _pageChangedHandler = new Signal.Handler<Integer>()
		{
			@Override
			public void onDispatch(Integer page)
			{
				// For example, with page 2 in view, page 0 gets distance -2 and page 5 gets
				// distance 3, which unloads it.
				_scrollPositionManager.setScrollPosition(page, _controllers.get(page).getCollectionElement());
				recordAccess(page);
				for (int i = 0; i < _controllers.size(); i++)
					_controllers.get(i).setDistanceFromInView(i - page);
			}
		};
	}
}
