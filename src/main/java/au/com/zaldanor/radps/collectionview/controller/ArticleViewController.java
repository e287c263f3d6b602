/*
 * Shows one article page of an open collection and drives it by the page's distance from the page
 * in view. Each distance change comes from the constructor or from the screen's page-change
 * handler. It either unloads the page (more than two pages away), updates the content's lifecycle,
 * shows the paywall, or asks the collection's download manager for the article. The download's
 * state handler posts showContent to the UI thread once the download completes, and showContent
 * re-enters setDistanceFromInView to apply the lifecycle. A purge block on the article is held
 * while a download waits for its content, or while the content is within one page of view.
 */
package au.com.zaldanor.radps.collectionview.controller;

import android.view.View;

import au.com.zaldanor.radps.MainApplication;
import au.com.zaldanor.radps.articlemodel.Dimension;
import au.com.zaldanor.radps.auth.AuthenticationModel;
import au.com.zaldanor.radps.signal.PropertyChange;
import au.com.zaldanor.radps.collectionview.CollectionContext;
import au.com.zaldanor.radps.collectionview.view.ArticleView;
import au.com.zaldanor.radps.content.delegates.IContentLifecycle;
import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.FilteredCollection;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.OperationProgress;
import au.com.zaldanor.radps.operation.OperationState;
import au.com.zaldanor.radps.operation.purge.PurgeManager;
import au.com.zaldanor.radps.signal.Signal;
import au.com.zaldanor.radps.signal.SignalFactory;
import au.com.zaldanor.radps.utils.DeviceUtils;
import au.com.zaldanor.radps.utils.concurrent.BackgroundExecutor;
import au.com.zaldanor.radps.utils.concurrent.ThreadUtils;
import au.com.zaldanor.radps.utils.factories.ViewFactory;

import java.util.List;

/**
 * The page of one article of an open collection. Near the page in view it asks the collection's download
 * manager for the article, by its distance from the scroll position, and shows its content once installed.
 */
public class ArticleViewController extends AbstractEntityViewController
{
	/** Pages this far from the one in view, or nearer, are downloaded and kept. */
	private static final int WINDOW = 2;

	private final Article _article;
	private final int _windowIndex;
	private final boolean _gainInViewOnInit;
	private final boolean _preventNewDownloads;
	private final ThreadUtils _threadUtils;
	private final ViewFactory _viewFactory;
	private final AuthenticationModel _authenticationModel;
	private final PurgeManager _purgeManager;
	private final ArticleView _view;
	private Operation<OperationProgress> _download;
	private AbstractArticleContentViewController _contentController;
	/**
	 * The signed distance last given; showContent and the sign-in handler run later and reuse it.
	 */
	private int _distanceFromInView;
	/** Whether the page keeps its article from being purged: while it opens it, and while it is in view or near. */
	private boolean _blocksPurge;

	public ArticleViewController(CollectionContext context, CollectionElement collectionElement, Article article, int distanceFromInView,
			int windowIndex, boolean gainInViewOnInit, boolean preventNewDownloads, ViewFactory viewFactory, BackgroundExecutor executor,
			ThreadUtils threadUtils, DeviceUtils deviceUtils, SignalFactory signalFactory, ArticleViewUtils articleViewUtils)
	{
		super(context, collectionElement);
		_article = article;
		_windowIndex = windowIndex;
		_gainInViewOnInit = gainInViewOnInit;
		_preventNewDownloads = preventNewDownloads;
		_threadUtils = threadUtils;
		_viewFactory = viewFactory;
		_authenticationModel = MainApplication.getApplication().getApplicationGraph().get(AuthenticationModel.class);
		_purgeManager = MainApplication.getApplication().getApplicationGraph().get(PurgeManager.class);
		_view = viewFactory.createArticleView(context.getActivity());
		// Runs the first distance check at once, so a page made within two pages of the one in
		// view requests its download while it is being built.
		setDistanceFromInView(distanceFromInView);
	}

	@Override
	public View getView()
	{
		return _view;
	}

	@Override
	public void setDistanceFromInView(int distance)
	{
		_distanceFromInView = distance;
		// For example, a page at distance 3 or -3 releases its content and download and keeps only
		// its empty view.
		if (Math.abs(distance) > WINDOW)
		{
			unload();
			return;
		}
		// content whose article was purged since it was made is dropped, and the article downloaded again
		if (_contentController != null && Math.abs(distance) <= 1 && !_article.isInstalled(true))
			unload();
		// Content reaches here only while it is still installed, or while the page is two away;
		// after the unload above, the branches below rebuild it.
		if (_contentController != null)
		{
			WindowLocation location = windowLocation(distance);
			_contentController.setContentLifecycle(location, location.getLifecycleState());
			_contentController.setDistanceFromFocusArticle(distance, false);
		}
		else if (!_article.isEntitled() && !_authenticationModel.isSignedIn())
		{
			// A protected article shows the paywall in its page until the reader signs in or is entitled.
			if (_view.getChildCount() == 0)
			{
				_view.addView(_viewFactory.createPaywallView(_context.getActivity(), _view, _collectionElement.getCollection(), _article));
				_authenticationModel.getChangedSignal().add(_authenticationChangedHandler);
			}
		}
		else if (_download == null && !_preventNewDownloads)
		{
			// blocked before the download is asked for, which lifts its own block when it ends
			setBlocksPurge(true);
			_download = _context.getDownloadManager().requestArticleDownload((FilteredCollection) _collectionElement.getCollection(),
					_collectionElement, _article, _windowIndex, true);
			_download.getStateChangedSignal().add(_downloadStateHandler);
			// Checked once by hand, so a download that is already complete when it is returned
			// shows its content without waiting for a state change.
			_downloadStateHandler.onDispatch(_download);
		}
		// At distance 2 with content shown the block is lifted, so the article may be purged;
		// lines above then drop and download it again when the page comes within one.
		setBlocksPurge(_download != null && (_contentController == null || Math.abs(_distanceFromInView) <= 1));
	}

	private void setBlocksPurge(boolean blocksPurge)
	{
		// Only a change of state registers or unregisters, so each register is matched by one
		// unregister and repeated calls do nothing.
		if (blocksPurge == _blocksPurge)
			return;
		_blocksPurge = blocksPurge;
		if (blocksPurge)
			_purgeManager.registerPurgeBlocker(_article, this, false);
		else
			_purgeManager.unregisterPurgeBlocker(_article, this, false, false);
	}

	@Override
	public void unload()
	{
		// The handler is removed before the download is dropped, so later state changes of that
		// download no longer reach this page.
		if (_download != null)
			_download.getStateChangedSignal().remove(_downloadStateHandler);
		_download = null;
		setBlocksPurge(false);
		if (_contentController != null)
		{
			// The content is told it exits far before its views are removed, whatever location it
			// had.
			_contentController.setContentLifecycle(WindowLocation.IN_VIEW, IContentLifecycle.LifecycleState.EXIT_FAR);
			_view.removeAllViews();
			_contentController = null;
		}
	}

	private void showContent()
	{
		// Between the completion and this UI-thread run, the page may have moved beyond the window
		// or its content may already have been made.
		if (_contentController != null || Math.abs(_distanceFromInView) > WINDOW)
			return;
		_contentController = _context.getControllerFactory().createArticleContentViewController(_context, _collectionElement,
				_distanceFromInView, _gainInViewOnInit);
		_view.addView(_contentController.getView());
		// The page's size once laid out; the window's before.
		View page = _view.getHeight() > 0 ? _view : _context.getActivity().getWindow().getDecorView();
		_contentController.setMaxDimensions(new Dimension(page.getWidth(), page.getHeight()), _windowIndex);
		// Re-applies the current distance, so the new content gets its lifecycle state and the
		// purge block narrows to within one page.
		setDistanceFromInView(_distanceFromInView);
	}

	/**
	 * Closes the paywall once the reader signs in.
	 */
	private final Signal.Handler<List<PropertyChange<AuthenticationModel>>> _authenticationChangedHandler =
			new Signal.Handler<List<PropertyChange<AuthenticationModel>>>()
	{
		@Override
		public void onDispatch(List<PropertyChange<AuthenticationModel>> data)
		{
			if (_authenticationModel.isSignedIn())
			{
				// Removed before the posted run, so the paywall is cleared once even if the signal
				// fires again.
				_authenticationModel.getChangedSignal().remove(this);
				_threadUtils.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						_view.removeAllViews();
						// With the paywall gone and the reader signed in, this falls through to
						// the download request.
						setDistanceFromInView(_distanceFromInView);
					}
				});
			}
		}
	};

	private static WindowLocation windowLocation(int distance)
	{
		// Maps a signed distance to a side: 0 is in view, 1 and -1 are near, and, for example, 2
		// is FAR_RIGHT and -3 is FAR_LEFT.
		switch (distance)
		{
			case 0:
				return WindowLocation.IN_VIEW;
			case 1:
				return WindowLocation.NEAR_RIGHT;
			case -1:
				return WindowLocation.NEAR_LEFT;
			default:
				return distance > 0 ? WindowLocation.FAR_RIGHT : WindowLocation.FAR_LEFT;
		}
	}

	private final Signal.Handler<Operation<OperationProgress>> _downloadStateHandler = new Signal.Handler<Operation<OperationProgress>>()
	{
		@Override
		public void onDispatch(Operation<OperationProgress> operation)
		{
			// Other states are ignored; content is shown only after completion, and only on the UI
			// thread.
			if (operation.getState() == OperationState.COMPLETED)
			{
				_threadUtils.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						showContent();
					}
				});
			}
		}
	};
}
