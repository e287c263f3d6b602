/*
 * Builds a collection's browse page: a scroll view of cards, one for each viewable element of the
 * collection's chunks. Loading runs on the background executor through runOperation, which waits
 * on that thread for each operation to finish. showElements then gathers the elements on that
 * thread and posts a UI-thread run. That run appends only the cards not yet made and dispatches
 * the element list to listeners, such as the screen that adds article pages from it. _isLoading is
 * set when a load starts and cleared by that UI run or by a failed operation, so scrolling to the
 * end starts at most one further page load at a time.
 */
package au.com.zaldanor.radps.collectionview.controller;

import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.zaldanor.radps.MainApplication;
import au.com.zaldanor.radps.R;
import au.com.zaldanor.radps.analytics.ArticleEvents;
import au.com.zaldanor.radps.analytics.BannerEvents;
import au.com.zaldanor.radps.analytics.CollectionEvents;
import au.com.zaldanor.radps.analytics.SearchEvents;
import au.com.zaldanor.radps.auth.AuthenticationModel;
import au.com.zaldanor.radps.browseview.view.UpdatePill;
import au.com.zaldanor.radps.collectionview.CollectionContext;
import au.com.zaldanor.radps.collectionview.pinning.PinManager;
import au.com.zaldanor.radps.collectionview.pinning.PinView;
import au.com.zaldanor.radps.collectionview.view.EntityView;
import au.com.zaldanor.radps.configuration.SettingsService;
import au.com.zaldanor.radps.glide.DpsGlideUrl;
import au.com.zaldanor.radps.model.Card;
import au.com.zaldanor.radps.model.Collection;
import au.com.zaldanor.radps.model.ContentElement;
import au.com.zaldanor.radps.model.DistilledCardTemplate;
import au.com.zaldanor.radps.model.FilteredCollection;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.model.joins.UnversionedReference;
import au.com.zaldanor.radps.model.factory.EntityFactory;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.OperationFactory;
import au.com.zaldanor.radps.operation.OperationState;
import au.com.zaldanor.radps.operation.article.ApplicationDownloadManager;
import au.com.zaldanor.radps.operation.collection.CollectionLoadElementsOperation;
import au.com.zaldanor.radps.operation.prefetch.PrefetchManager;
import au.com.zaldanor.radps.operation.purge.PurgeManager;
import au.com.zaldanor.radps.signal.Signal;
import au.com.zaldanor.radps.signal.SignalFactory;
import au.com.zaldanor.radps.signal.collection.ISignalingPagedChunk;
import au.com.zaldanor.radps.utils.DeviceUtils;
import au.com.zaldanor.radps.utils.NetworkUtils;
import au.com.zaldanor.radps.utils.concurrent.BackgroundExecutor;
import au.com.zaldanor.radps.utils.concurrent.ThreadUtils;
import au.com.zaldanor.radps.utils.factories.ViewFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The browse page of a collection: a card for each of its elements, from the layout's card templates. More
 * elements load when the cards are scrolled to their end; a tap on a card opens its element. The top-level
 * collection checks for a newer version and shows the update pill when there is one; a collection that can
 * be pinned shows the pin button. What each card opens is prefetched once its image and the pages in view are
 * loaded.
 */
public class BrowseViewController extends AbstractEntityViewController
{
	private final Collection _collection;
	private final boolean _preventNewDownloads;
	private final ThreadUtils _threadUtils;
	private final BackgroundExecutor _executor;
	private final SettingsService _settingsService;
	private final DeviceUtils _deviceUtils;
	private final ViewFactory _viewFactory;
	private final CollectionEvents _collectionEvents;
	private final SearchEvents _searchEvents;
	private final OperationFactory _operationFactory;
	private final PrefetchManager _prefetchManager;
	private final ApplicationDownloadManager _applicationDownloadManager;
	/**
	 * Carries each full list of shown elements; the collection screen adds its article pages from
	 * it.
	 */
	private final SignalFactory.SignalImpl<List<CollectionElement>> _elementsChangedSignal;
	private final EntityView _view;
	private final NestedScrollView _scrollView;
	private final LinearLayout _cards;
	/** How many of the elements have their card. */
	private int _cardCount = 0;
	/**
	 * Set when a load starts; cleared by the UI-thread run in showElements, or by runOperation
	 * when an operation fails.
	 */
	private boolean _isLoading = false;

	public BrowseViewController(CollectionContext context, CollectionElement collectionElement, int distanceFromInView, int windowIndex,
			boolean preventNewDownloads, ThreadUtils threadUtils, BackgroundExecutor executor, SettingsService settingsService,
			DeviceUtils deviceUtils, ViewFactory viewFactory, NetworkUtils networkUtils, CollectionEvents collectionEvents,
			ArticleEvents articleEvents, BannerEvents bannerEvents, SignalFactory signalFactory, OperationFactory operationFactory,
			PurgeManager purgeManager, AuthenticationModel authenticationModel, SearchEvents searchEvents, PinManager pinManager)
	{
		super(context, collectionElement);
		_collection = (Collection) collectionElement.getContentElement();
		_preventNewDownloads = preventNewDownloads;
		_threadUtils = threadUtils;
		_executor = executor;
		_settingsService = settingsService;
		_deviceUtils = deviceUtils;
		_viewFactory = viewFactory;
		_collectionEvents = collectionEvents;
		_searchEvents = searchEvents;
		_operationFactory = operationFactory;
		_prefetchManager = MainApplication.getApplication().getApplicationGraph().get(PrefetchManager.class);
		_applicationDownloadManager = MainApplication.getApplication().getApplicationGraph().get(ApplicationDownloadManager.class);
		_elementsChangedSignal = signalFactory.createSignal();

		_view = viewFactory.createBrowseView(context.getActivity());
		_scrollView = (NestedScrollView) _view.findViewById(R.id.browseScroll);
		_cards = (LinearLayout) _view.findViewById(R.id.browseCards);
		_scrollView.setOnScrollChangeListener(_scrollChangeListener);

		// Search results and collections that are not filtered get no pin button.
		if (_collection instanceof FilteredCollection && !_collection.isSearch())
		{
			PinView pinView = viewFactory.createPinView(context.getActivity(), _view);
			pinView.setCollection(collectionElement, (FilteredCollection) _collection);
			_view.addView(pinView);
		}
		// Loading starts at construction; the cards appear later, from the UI-thread run in
		// showElements.
		loadElements();
	}

	@Override
	public View getView()
	{
		return _view;
	}

	/**
	 * Empty: the browse page keeps its cards at any distance from the page in view.
	 */
	@Override
	public void setDistanceFromInView(int distance)
	{
	}

	@Override
	public void unload()
	{
		// Only the scroll listener is detached, so no further load-more starts; the cards and
		// their images stay.
		_scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) null);
	}

	/**
	 * Dispatched on the UI thread with the viewable elements shown, each time more are shown.
	 */
	public Signal<List<CollectionElement>> getElementsChangedSignal()
	{
		return _elementsChangedSignal;
	}

	private void loadElements()
	{
		// Set before the task is queued, so a scroll to the end in the meantime does not also
		// start loadMore.
		_isLoading = true;
		_executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				// A sub-collection first stored as an element of another has no layout until it is refreshed.
				if (_collection instanceof FilteredCollection && ((FilteredCollection) _collection).getLayout() == null
						&& !runOperation(_operationFactory.createCollectionRefreshOperation(_collection)))
					return;
				// A null target loads the collection's first page of elements.
				CollectionLoadElementsOperation load = _operationFactory.createCollectionLoadElementsOperation(_collection, null);
				if (runOperation(load))
				{
					// Tracked from the chunk this load returned, before the cards are shown.
					if (_collection.isSearch())
						trackSearch(load.getChunk());
					showElements();
					// Only the collection the drawer lists checks for a newer version, and only
					// when downloads are not prevented.
					if (_context.getDrawerCollectionElement() == _collectionElement && !_preventNewDownloads)
						checkForUpdate();
				}
			}
		});
	}

	/**
	 * Loads the next page of the last chunk, if it has one.
	 */
	private void loadMore()
	{
		List<ISignalingPagedChunk> chunks = _collection.getChunks().getChunks();
		// With no chunks, or a last chunk without a next page, there is nothing more to load and
		// the flag is left as it is.
		final ISignalingPagedChunk last = chunks.isEmpty() ? null : chunks.get(chunks.size() - 1);
		if (_isLoading || last == null || last.getNextPage() == null)
			return;
		_isLoading = true;
		_executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				// On failure runOperation clears the flag, so the next scroll to the end tries
				// again.
				if (runOperation(_operationFactory.createCollectionLoadMoreElementsOperation(last, ISignalingPagedChunk.LoadMoreOption.NEXT)))
					showElements();
			}
		});
	}

	private void checkForUpdate()
	{
		try
		{
			// Runs on the loading thread, after showElements has posted its run.
			final UnversionedReference<FilteredCollection> reference = MainApplication.getApplication().getApplicationGraph()
					.get(EntityFactory.class).getOrCreateUnversionedReference((FilteredCollection) _collection);
			// The pill appears only when the check completes and the reference reports a newer
			// version; it is added on the UI thread.
			if (runOperation(_operationFactory.createCollectionUpdateCheckOperation(reference, true, false)) && reference.isUpdateAvailable())
			{
				_threadUtils.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						showUpdatePill(reference);
					}
				});
			}
		}
		catch (Exception e)
		{
			// Any failure of the check leaves the page without a pill.
			_isLoading = false;
		}
	}

	private void showUpdatePill(final UnversionedReference<FilteredCollection> reference)
	{
		UpdatePill pill = _viewFactory.createUpdatePill(_context.getActivity(), _view);
		pill.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A tap asks the navigation controller to show the reference's latest version.
				_context.getNavigationController().showLatestVersion(reference);
			}
		});
		_view.addView(pill);
	}

	/**
	 * Runs the operation on this thread; the loading flag is cleared when it fails.
	 *
	 * @return whether it completed.
	 */
	private boolean runOperation(Operation<?> operation)
	{
		try
		{
			// Blocks the calling thread until the operation ends, so here it runs only on the
			// background executor.
			operation.start();
			operation.waitForCompletion();
		}
		catch (Exception e)
		{
			_isLoading = false;
			return false;
		}
		// An operation that ends in any state other than COMPLETED also clears the flag, so a
		// later scroll can try again.
		if (operation.getState() != OperationState.COMPLETED)
			_isLoading = false;
		return operation.getState() == OperationState.COMPLETED;
	}

	private void trackSearch(ISignalingPagedChunk chunk)
	{
		// A null chunk counts as no results; otherwise the chunk's first viewable element and its
		// viewable count are tracked.
		int count = chunk != null ? chunk.currentViewableSize() : 0;
		if (count == 0)
			_searchEvents.trackEmptySearchViewResults();
		else
			_searchEvents.trackSearchViewResults(chunk.getViewableElement(0), count);
	}

	/**
	 * Shows the viewable elements of all the collection's chunks, in order, from the background thread.
	 */
	public void showElements()
	{
		// Gathered on the calling thread, which is the background one both here and in
		// CollectionViewController.loadAt, so the UI thread only builds views.
		final List<CollectionElement> elements = new ArrayList<>();
		final List<String> imageUrls = new ArrayList<>();
		for (ISignalingPagedChunk chunk : _collection.getChunks().getChunks())
		{
			for (int i = 0; i < chunk.currentViewableSize(); i++)
			{
				elements.add(chunk.getViewableElement(i));
				// imageUrl may give null; the list stays index-aligned with elements.
				imageUrls.add(imageUrl(chunk.getViewableElement(i)));
			}
		}
		_threadUtils.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Only cards from _cardCount on are made, so earlier elements must keep their
				// order. For example, with 20 cards shown and a next page that brings the total to
				// 35, cards 20 to 34 are appended and _cardCount becomes 35.
				for (int i = _cardCount; i < elements.size(); i++)
					_cards.addView(createCard(elements.get(i), imageUrls.get(i)));
				_cardCount = elements.size();
				// An empty list gets a message, worded for a search or for a plain collection.
				if (elements.isEmpty())
				{
					TextView empty = new TextView(_context.getActivity());
					empty.setText(_collection.isSearch() ? R.string.search_no_results : R.string.collection_empty);
					_cards.addView(empty);
				}
				_isLoading = false;
				// A copy is dispatched, so the lists built above are not handed on.
				_elementsChangedSignal.dispatch(new ArrayList<>(elements));
			}
		});
	}

	/**
	 * The URL of the card's image, sized by its card template as a pin asks for it; null when it has none.
	 */
	private String imageUrl(CollectionElement element)
	{
		ContentElement<?> content = element.getContentElement();
		// Without a dynamic thumbnail the card shows only its placeholder.
		if (content.getDynamicThumbnailHref() == null)
			return null;
		// With no card template, or no distilled one for the matrix and orientation, the
		// thumbnail's default href is used.
		DistilledCardTemplate template = element.getCardTemplate() == null ? null : element.getCardTemplate()
				.getDistilled(((FilteredCollection) _collection).getMatrix(), _deviceUtils.getCurrentOrientation());
		// Sized from the template image's width and height, scaled by the device's image size
		// percent.
		String href = template != null ? content.getDynamicThumbnailHref().getHrefForSize(template.image.width, template.image.height,
				_deviceUtils.getImageSizePercent()) : content.getDynamicThumbnailHref().getDefaultHref();
		try
		{
			return _settingsService.createDeliveryUrl(content.getId(), href);
		}
		catch (IOException e)
		{
			// A delivery URL that cannot be made gives a placeholder card, not a failed page.
			return null;
		}
	}

	private View createCard(final CollectionElement element, String imageUrl)
	{
		ContentElement<?> content = element.getContentElement();
		// Inflated with attachToRoot false; the UI-thread run in showElements adds it to _cards.
		LinearLayout card = (LinearLayout) _context.getActivity().getLayoutInflater().inflate(R.layout.browse_card, _cards, false);
		((TextView) card.findViewById(R.id.cardTitle)).setText(content.getTitle());
		ImageView image = (ImageView) card.findViewById(R.id.cardImage);
		if (imageUrl != null)
		{
			// Prefetching waits while card images load.
			_applicationDownloadManager.registerPendingGlideView(image);
			// The listener unregisters the view on success or on failure, so each registration
			// here is matched by one unregister.
			Glide.with(_context.getActivity()).load(new DpsGlideUrl(content, imageUrl, null)).placeholder(R.drawable.card_placeholder)
					.listener(_imageLoadListener).into(image);
		}
		else
		{
			image.setImageResource(R.drawable.card_placeholder);
		}
		// The card's element is prefetched as soon as its card is made, unless downloads are
		// prevented.
		if (!_preventNewDownloads)
			_prefetchManager.prefetch(new Card(element));
		card.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				_collectionEvents.trackClick(_collectionElement, element);
				// The click is tracked against this page's element as its source, then the element
				// is opened.
				_context.getNavigationController().openElement(element);
			}
		});
		return card;
	}

	private final RequestListener<DpsGlideUrl, GlideDrawable> _imageLoadListener = new RequestListener<DpsGlideUrl, GlideDrawable>()
	{
		@Override
		public boolean onException(Exception e, DpsGlideUrl model, Target<GlideDrawable> target, boolean isFirstResource)
		{
			// Returning false in both callbacks leaves Glide to update the target as it normally
			// would.
			_applicationDownloadManager.unregisterPendingGlideView(((ViewTarget<?, ?>) target).getView());
			return false;
		}

		@Override
		public boolean onResourceReady(GlideDrawable resource, DpsGlideUrl model, Target<GlideDrawable> target, boolean isFromMemoryCache,
				boolean isFirstResource)
		{
			_applicationDownloadManager.unregisterPendingGlideView(((ViewTarget<?, ?>) target).getView());
			return false;
		}
	};

	private final NestedScrollView.OnScrollChangeListener _scrollChangeListener = new NestedScrollView.OnScrollChangeListener()
	{
		@Override
		public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
		{
			// Fires at the end of the content. For example, content 3000 px high in a 1000 px
			// viewport reaches it at scrollY 2000. Every scroll event there calls loadMore, whose
			// flag check keeps it to one load at a time.
			if (scrollY + view.getHeight() >= view.getChildAt(0).getHeight())
			{
				_collectionEvents.trackScroll(_collectionElement);
				loadMore();
			}
		}
	};
}
