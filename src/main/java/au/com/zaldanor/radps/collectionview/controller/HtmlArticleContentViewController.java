/*
 * Shows one HTML article of a collection inside a web view. It builds the web view only when the
 * surrounding window first asks for a lifecycle state other than EXIT_FAR, and throws it away
 * again on EXIT_FAR. The window drives the controller through setContentLifecycle,
 * setMaxDimensions and setDistanceFromFocusArticle. A distance of 0 means this article has focus,
 * which triggers view tracking; leaving focus persists the collection element. Signal handlers tie
 * the controller to fragment resumes, named-anchor changes on the article, and the web view's
 * ready state. unloadController detaches them.
 */
package au.com.zaldanor.radps.collectionview.controller;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import au.com.zaldanor.radps.MainApplication;
import au.com.zaldanor.radps.analytics.ArticleEvents;
import au.com.zaldanor.radps.analytics.CollectionEvents;
import au.com.zaldanor.radps.articlemodel.Dimension;
import au.com.zaldanor.radps.collectionview.CollectionContext;
import au.com.zaldanor.radps.content.ContentFactory;
import au.com.zaldanor.radps.content.HtmlAssetView;
import au.com.zaldanor.radps.content.IContent;
import au.com.zaldanor.radps.content.delegates.IContentLifecycle;
import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.signal.ChangeSignalMessage;
import au.com.zaldanor.radps.signal.Signal;
import au.com.zaldanor.radps.signal.SignalFactory;
import au.com.zaldanor.radps.webview.DpsAbstractWebView;

import javax.inject.Inject;

public class HtmlArticleContentViewController extends AbstractArticleContentViewController implements DpsAbstractWebView.ScrollListener {

	@Inject ContentFactory _contentFactory;
	@Inject ArticleViewUtils _articleViewUtils;

	private final CollectionElement _collectionElement;
	private final Article _article;
	private final Uri _webViewUri;
	private final HtmlAssetViewContainer _webViewContainer;
	private final CollectionEvents _collectionEvents;
	private final ArticleEvents _articleEvents;

	/**
	 * Starts as a value that matches no real position. The constructor replaces it before anything
	 * reads it.
	 */
	private int _distanceFromFocusArticle = Integer.MAX_VALUE;

	private final Signal.Handler<Void> _fragmentResumedHandler;

	private HtmlAssetView _webView = null;

	public HtmlArticleContentViewController(CollectionContext context, CollectionElement collectionElement, int distanceFromFocusArticle, SignalFactory signalFactory, CollectionEvents collectionEvents, ArticleEvents articleEvents) {
		super(context, signalFactory);
		MainApplication.getApplication().getApplicationGraph().inject(this);

		_collectionElement = collectionElement;
		_article = (Article) _collectionElement.getContentElement();
		_distanceFromFocusArticle = distanceFromFocusArticle;
    	_webViewUri = _articleViewUtils.getHtmlArticleUri(_article);
    	_webViewContainer = new HtmlAssetViewContainer(context.getActivity());
    	_collectionEvents = collectionEvents;
    	_articleEvents = articleEvents;

    	_fragmentResumedHandler = new Signal.Handler<Void>() {
    		@Override
    		public void onDispatch(Void data) {
    			if (_distanceFromFocusArticle == 0) {
    				onFocus();
    			}
    		}
    	};
		// Returning to the fragment re-fires open and view tracking while this article holds
		// focus. The handler checks the current distance each time it runs, not the distance at
		// construction.
		_context.getFragment().getResumedSignal().add(_fragmentResumedHandler);
		// The anchor handler is an instance field initializer. It is therefore already set here,
		// after the super call, even though it is declared at the end of the class.
		_article.getNamedAnchorChangedSignal().add(_namedAnchorChangedHandler);

		// An article created already in focus is tracked at once, because no later distance change
		// from 0 to 0 would trigger onFocus.
		if (_distanceFromFocusArticle == 0) {
			onFocus();
		}
	}

	@Override
	public View getView() {
		return _webViewContainer;
	}

	@Override
	public void onLifecycleUpdateStarting() {
	}

	@Override
	public boolean addMemoryEstimate(WindowLocation location) {
		return true;
	}

	@Override
	public void updateWindowSize(WindowSize maxSize) {
		// Takes one vertical slice of the window's size budget for this article.
		maxSize.consumeVerticalSlice();
	}

	@Override
	public void setContentLifecycle(WindowLocation location, IContentLifecycle.LifecycleState state) {
		// EXIT_FAR takes the same path as unloadController. Every other state first makes sure a
		// web view exists and then forwards the state to it.
		if (state == IContentLifecycle.LifecycleState.EXIT_FAR) {
			unloadController();
		} else {
			// The web view is built lazily on the first non-EXIT_FAR state. It is set to fill the
			// container, hooked up for scroll tracking, and added to the view tree.
			if (_webView == null) {
				_webView = _contentFactory.getContentForHtmlUri(_context, _collectionElement, _webViewUri, _article.isMigrated());
				_webView.getView().setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				_webView.addScrollListener(this);
				_webViewContainer.addView(_webView.getView());
				_webView.getLifecycleDelegate().addReadyToDisplayHandler(_readyHandler);
				// Calling the ready handler directly covers a web view that is already fully
				// ready, in which case the signal would not fire again. Dispatching the anchor
				// message does the same for an anchor set before the view existed.
				_readyHandler.onDispatch(_webView);
				_namedAnchorChangedHandler.onDispatch(new ChangeSignalMessage<String>(_article));
			}
			switch (state) {
				case IN_VIEW:
					_webView.getLifecycleDelegate().onInView();
					break;

				case NEAR:
					_webView.getLifecycleDelegate().onNear(0, location);
					break;

				case FAR:
					_webView.getLifecycleDelegate().onFar(0, location);
					break;

				case OUTSIDE:
					_webView.getLifecycleDelegate().onOutside();
					break;

				// Any state not listed above, other than EXIT_FAR handled earlier, stops the call
				// with an exception.
				default:
					throw new IllegalStateException("Unhandled lifecycle state: " + state);
			}
		}
	}

	@Override
	public void setMaxDimensions(Dimension maxImmediateDimensions, int viewableElementIndex) {
		super.setMaxDimensions(maxImmediateDimensions, viewableElementIndex);

		// Jupiter HTML articles fill the available space. Other articles are scaled to fit inside
		// the maximum size while keeping their aspect ratio.
		if (_articleViewUtils.isJupiterHtmlArticle(_article)) {
			_webViewContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		} else if (maxImmediateDimensions != null) {
			Dimension articleDimension = _article.getDimensions();
			// For example, a maximum of 1000x800 and an article of 500x500 give scaleW 2.0 and
			// scaleH 1.6. The smaller value, 1.6, produces an 800x800 container. The int casts
			// drop any fractional pixels. A null maximum leaves the current layout params
			// unchanged.
			float scaleW = (float)maxImmediateDimensions.width / articleDimension.width;
			float scaleH = (float)maxImmediateDimensions.height / articleDimension.height;
			float scale = Math.min(scaleW, scaleH);

			ViewGroup.LayoutParams lpWeb = new ViewGroup.LayoutParams((int)(articleDimension.width * scale), (int)(articleDimension.height * scale));
			_webViewContainer.setLayoutParams(lpWeb);
		}
	}

	@Override
	public void setContentScaleToDefault() {
		// There is no scaling of HTML articles
	}

	@Override
	public void setImmediateVisibility(boolean visible) {
	}

	@Override
	public void unloadController() {
		// Persists the collection element even when no web view was ever created.
		_collectionElement.backgroundPersist();

		if (_webView != null) {
			// Stops scroll callbacks and removes the view from the tree before the lifecycle
			// delegate is told about the exit. Clearing the reference lets a later lifecycle call
			// build a new web view.
			_webView.removeScrollListener(this);
			_webViewContainer.removeAllViews();
			_webView.getLifecycleDelegate().onExitFar();
			_webView = null;
		}
		_context.getFragment().getResumedSignal().remove(_fragmentResumedHandler);
		_article.getNamedAnchorChangedSignal().remove(_namedAnchorChangedHandler);
	}

	@Override
	public void setDistanceFromFocusArticle(int distanceFromFocusArticle, boolean startedFromActiveWindow) {
		// Moving away from focus, for example 0 to 2, persists the element. Moving into focus, for
		// example 1 to 0, tracks the open and the view. Going from 0 to 0 does nothing, so an
		// article that is already focused is not counted twice.
		if (_distanceFromFocusArticle == 0 && distanceFromFocusArticle != 0) {
			_collectionElement.backgroundPersist();
		} else if (_distanceFromFocusArticle != distanceFromFocusArticle && distanceFromFocusArticle == 0){
			onFocus();
		}

		_distanceFromFocusArticle = distanceFromFocusArticle;
	}

	private void onFocus(){
		CollectionElement parentCE = _context.getCollectionElement();
		// Collection open tracking is skipped when the context has no parent collection element.
		// The article view is tracked in both cases.
		if(parentCE != null){
			_collectionEvents.trackOpen(parentCE, _context);
		}
		_articleEvents.trackView(_collectionElement);
	}

	@Override
	public void onScrollEnd(DpsAbstractWebView.Direction yDirection) {
		// Only vertical scrolls are tracked
		if(yDirection == DpsAbstractWebView.Direction.DOWN || yDirection == DpsAbstractWebView.Direction.UP){
			_articleEvents.trackScroll(_collectionElement);
		}
	}

	/**
	 * Gives each child the container's full size. The container's own size comes from the layout
	 * params that setMaxDimensions sets.
	 */
	private static class HtmlAssetViewContainer extends ViewGroup {

		public HtmlAssetViewContainer(Activity activity) {
			super(activity);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Takes the sizes from the specs whatever their mode, then lets each child be at most
			// that large.
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);
			setMeasuredDimension(width, height);

			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
			}
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = getWidth();
			int height = getHeight();

			// Children marked GONE are skipped. Every other child is laid out over the full
			// container bounds, whatever its measured size.
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child.getVisibility() == View.GONE) {
					continue;
				}

				child.layout(0, 0, width, height);
			}
		}
	}

	/**
	 * Only messages sent by an Article are acted on, and only while a web view exists.
	 */
	private Signal.Handler<ChangeSignalMessage<String>> _namedAnchorChangedHandler = new Signal.Handler<ChangeSignalMessage<String>>() {
		@Override
		public void onDispatch(ChangeSignalMessage<String> data) {
			Object sender = data.getSender();
			// Before the web view exists the anchor stays set; the view goes to it once it is made.
			if (sender instanceof Article && _webView != null) {
				// Reading the anchor also clears it on the article, so each anchor is navigated to
				// at most once.
				String namedAnchor = ((Article) sender).getAndResetNamedAnchor();
				_webView.navToNamedAnchor(namedAnchor);
			}
		}
	};

	private final Signal.Handler<IContent> _readyHandler = new Signal.Handler<IContent>() {
		@Override
		public void onDispatch(IContent data) {
			// Only the FULL ready state marks the controller ready. This handler never sets it
			// back to not ready.
			if (data.getLifecycleDelegate().getReadyState() == IContentLifecycle.ReadyState.FULL) {
				setReadyToDisplay(true);
			}
		}
	};
}
