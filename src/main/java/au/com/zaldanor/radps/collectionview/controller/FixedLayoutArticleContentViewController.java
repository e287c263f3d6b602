/*
 * Builds a vertically scrolling page for one fixed-layout article. The constructor injects its
 * dependencies, creates the ScrollView and its vertical LinearLayout, and queues _readTiles on the
 * background executor. _readTiles parses the article's index XML and optional overlays XML off the
 * UI thread, then posts addTiles followed by loadTiles to the UI thread. setContentLifecycle also
 * calls loadTiles, so rendering starts once both the tiles and a lifecycle state are present, in
 * whichever order they arrive. _tiles, _renderers and the children of _tileViews share one index
 * per tile, and each rendered bitmap is put into its tile's ImageView on the UI thread.
 */
package au.com.zaldanor.radps.collectionview.controller;

import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import au.com.zaldanor.radps.MainApplication;
import au.com.zaldanor.radps.analytics.ArticleEvents;
import au.com.zaldanor.radps.analytics.CollectionEvents;
import au.com.zaldanor.radps.articlemodel.Dimension;
import au.com.zaldanor.radps.articlemodel.HyperlinkOverlay;
import au.com.zaldanor.radps.articlemodel.Overlay;
import au.com.zaldanor.radps.articlemodel.parser.ArticleXmlReader;
import au.com.zaldanor.radps.articlemodel.parser.OverlayType;
import au.com.zaldanor.radps.collectionview.CollectionContext;
import au.com.zaldanor.radps.content.AbstractRenderer;
import au.com.zaldanor.radps.content.ContentFactory;
import au.com.zaldanor.radps.content.LoadPriority;
import au.com.zaldanor.radps.content.delegates.IContentLifecycle;
import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.image.RefCountedBitmap;
import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.Tile;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.model.vo.ArticleDescriptor;
import au.com.zaldanor.radps.model.vo.ArticleManifestDescriptor;
import au.com.zaldanor.radps.signal.SignalFactory;
import au.com.zaldanor.radps.utils.ExternalIntentHandler;
import au.com.zaldanor.radps.utils.UriUtils;
import au.com.zaldanor.radps.utils.concurrent.BackgroundExecutor;
import au.com.zaldanor.radps.utils.concurrent.ThreadUtils;

import com.google.common.util.concurrent.FutureCallback;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The page of a fixed-layout article: its tiles and overlays, read from the article XML on disk, the tiles one
 * below the other, each fitted to the screen, with the links of the hyperlink overlays on them. A tile is rendered
 * once its page is in view or near it.
 */
public class FixedLayoutArticleContentViewController extends AbstractArticleContentViewController
{
	@Inject ContentFactory _contentFactory;
	@Inject ThreadUtils _threadUtils;
	@Inject BackgroundExecutor _executor;
	@Inject ArticleXmlReader _articleXmlReader;
	@Inject ExternalIntentHandler _externalIntentHandler;

	private final CollectionElement _collectionElement;
	private final Article _article;
	private final CollectionEvents _collectionEvents;
	private final ArticleEvents _articleEvents;
	private final ScrollView _view;
	private final LinearLayout _tileViews;
	/**
	 * Kept parallel with _renderers and the children of _tileViews: entry i of each list belongs
	 * to the same tile.
	 */
	private final List<FixedLayoutTileHelper> _tiles = new ArrayList<>();
	private final List<AbstractRenderer> _renderers = new ArrayList<>();
	/**
	 * Null until the first setContentLifecycle call with a state other than EXIT_FAR; while it is
	 * null, loadTiles does nothing, so tiles that were read earlier wait for it.
	 */
	private IContentLifecycle.LifecycleState _state = null;
	private int _distanceFromFocusArticle;
	/**
	 * Set by setMaxDimensions; addTiles fits the article's page size into it.
	 */
	private Dimension _pageSize;

	public FixedLayoutArticleContentViewController(CollectionContext context, CollectionElement collectionElement, int distanceFromFocusArticle, boolean gainInViewOnInit, SignalFactory signalFactory, CollectionEvents collectionEvents, ArticleEvents articleEvents)
	{
		super(context, signalFactory);
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_collectionElement = collectionElement;
		_article = (Article) collectionElement.getContentElement();
		_collectionEvents = collectionEvents;
		_articleEvents = articleEvents;
		_view = new ScrollView(context.getActivity());
		_tileViews = new LinearLayout(context.getActivity());
		_tileViews.setOrientation(LinearLayout.VERTICAL);
		_view.addView(_tileViews);
		_distanceFromFocusArticle = distanceFromFocusArticle;
		// An article created as the focus article fires its tracking events at once; later focus
		// is handled by setDistanceFromFocusArticle.
		if (_distanceFromFocusArticle == 0)
			onFocus();
		_executor.execute(_readTiles);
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
		// Takes one vertical slice of the window for the whole page, whatever the number of tiles.
		maxSize.consumeVerticalSlice();
	}

	@Override
	public void setMaxDimensions(Dimension maxImmediateDimensions, int viewableElementIndex)
	{
		super.setMaxDimensions(maxImmediateDimensions, viewableElementIndex);
		_pageSize = maxImmediateDimensions;
	}

	@Override
	public void setContentLifecycle(WindowLocation location, IContentLifecycle.LifecycleState state)
	{
		// EXIT_FAR cancels every renderer and returns before _state is touched, so _state keeps
		// its last value.
		if (state == IContentLifecycle.LifecycleState.EXIT_FAR)
		{
			unloadController();
			return;
		}
		_state = state;
		loadTiles();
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
		for (AbstractRenderer renderer : _renderers)
			renderer.cancel();
	}

	@Override
	public void setDistanceFromFocusArticle(int distanceFromFocusArticle, boolean startedFromActiveWindow)
	{
		// onFocus fires only when the distance changes to 0, so repeated calls with 0 do not track
		// the view again.
		if (_distanceFromFocusArticle != distanceFromFocusArticle && distanceFromFocusArticle == 0)
			onFocus();
		_distanceFromFocusArticle = distanceFromFocusArticle;
	}

	/**
	 * The scale of the article's pages on the page: fitted into it.
	 */
	protected float scale(Dimension articleSize, Dimension pageSize)
	{
		// Takes the smaller ratio so the whole page fits. A 1536x2048 article on a 768x1024 page
		// gives min(0.5, 0.5) = 0.5, and a 1024x768 article on the same page gives min(0.75, 1.33)
		// = 0.75.
		return Math.min((float) pageSize.width / articleSize.width, (float) pageSize.height / articleSize.height);
	}

	/**
	 * Adds the tiles, at the article's page size scaled, or fitted to the width when the article has no size,
	 * and the links of its hyperlink overlays on them.
	 */
	private void addTiles(ArticleDescriptor article)
	{
		Dimension size = _article.getDimensions();
		// With no article size the scale stays 0 and is not used, because the tiles wrap their
		// content and no overlays are added.
		float scale = size == null ? 0 : scale(size, _pageSize);
		for (Tile tile : article.tiles)
		{
			_tiles.add(new FixedLayoutTileHelper(tile));
			_renderers.add(_contentFactory.getRendererForAsset(_article, tile.content));
			FrameLayout tileView = new FrameLayout(_context.getActivity());
			ImageView image = new ImageView(_context.getActivity());
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			// With no size, adjustViewBounds lets the bitmap's aspect ratio set the height of the
			// wrap-content tile; with a size, FIT_XY stretches the bitmap into the fixed scaled
			// box.
			image.setAdjustViewBounds(size == null);
			tileView.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size == null ? ViewGroup.LayoutParams.WRAP_CONTENT
					: ViewGroup.LayoutParams.MATCH_PARENT));
			LinearLayout.LayoutParams params = size == null ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
					: new LinearLayout.LayoutParams(Math.round(size.width * scale), Math.round(size.height * scale));
			params.gravity = Gravity.CENTER_HORIZONTAL;
			_tileViews.addView(tileView, params);
		}
		// Links can only be mapped to tiles when the article size is known, so without it, or
		// without overlays, no links are added.
		if (size == null || article.overlays == null)
			return;
		for (Overlay overlay : article.overlays)
		{
			if (!(overlay instanceof HyperlinkOverlay) || ((HyperlinkOverlay) overlay).url == null || ((HyperlinkOverlay) overlay).bounds == null)
				continue;
			final HyperlinkOverlay link = (HyperlinkOverlay) overlay;
			// Bounds are in whole-article coordinates, where tile k spans k*height up to
			// (k+1)*height, and the link goes to the tile holding its top edge. With height 2048
			// and top 4500 the tile is 2, and at scale 0.5 the top margin is (4500 - 4096) * 0.5 =
			// 202.
			int tile = link.bounds.top / size.height;
			// A link whose top lies below the last tile is dropped.
			if (tile >= _tiles.size())
				continue;
			View linkView = new View(_context.getActivity());
			linkView.setContentDescription(link.url);
			linkView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					follow(link);
				}
			});
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Math.round(link.bounds.width() * scale), Math.round(link.bounds.height() * scale));
			params.leftMargin = Math.round(link.bounds.left * scale);
			params.topMargin = Math.round((link.bounds.top - tile * size.height) * scale);
			((ViewGroup) _tileViews.getChildAt(tile)).addView(linkView, params);
		}
	}

	/**
	 * Follows a hyperlink: within the app for navto, goto, http and file links; any other goes out.
	 */
	private void follow(HyperlinkOverlay link)
	{
		Uri uri = Uri.parse(link.url);
		NavigationController navigation = _context.getNavigationController();
		// A URI with no scheme fails both equalsIgnoreCase checks and falls through to the file
		// and http tests.
		if ("navto".equalsIgnoreCase(uri.getScheme()))
			navigation.handleNavToUri(uri);
		else if ("goto".equalsIgnoreCase(uri.getScheme()))
			navigation.handleGoToUri(uri);
		else if (UriUtils.isFileUri(uri) || UriUtils.isHttpUri(uri))
			navigation.handleUri(_article, uri, false);
		else
			_externalIntentHandler.handleUriWithAnalytics(uri, link.id, OverlayType.HYPERLINK);
	}

	private void onFocus()
	{
		CollectionElement parentCE = _context.getCollectionElement();
		// The open event for the parent collection is tracked only when the context has one; the
		// article view is always tracked.
		if (parentCE != null)
			_collectionEvents.trackOpen(parentCE, _context);
		_articleEvents.trackView(_collectionElement);
	}

	/**
	 * Renders the tiles not rendered yet while the page is in view or near, the one in view first.
	 */
	private void loadTiles()
	{
		if (_state == null)
			return;
		// Any state other than IN_VIEW and NEAR maps to FAR.
		LoadPriority priority = _state == IContentLifecycle.LifecycleState.IN_VIEW ? LoadPriority.IN_VIEW
				: _state == IContentLifecycle.LifecycleState.NEAR ? LoadPriority.NEAR : LoadPriority.FAR;
		for (int i = 0; i < _tiles.size(); i++)
		{
			// Every renderer gets the current priority on each call, including those already
			// rendering.
			_renderers.get(i).setLoadPriority(priority);
			// FAR never starts a render. The state leaves NONE before renderAsync, so a later call
			// does not start the same tile twice.
			if (priority != LoadPriority.FAR && _tiles.get(i).getLoadState() == FixedLayoutTileHelper.TileLoadState.NONE)
			{
				_tiles.get(i).setLoadState(FixedLayoutTileHelper.TileLoadState.TILE_ASSETS_AND_OVERLAYS);
				// Child 0 of each tile frame is the ImageView added first in addTiles; link views
				// come after it.
				_renderers.get(i).renderAsync(new TileCallback((ImageView) ((ViewGroup) _tileViews.getChildAt(i)).getChildAt(0)));
			}
		}
	}

	private final Runnable _readTiles = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				File root = _article.getRoot();
				ArticleManifestDescriptor manifest = _article.getManifest();
				// The overlays stream is opened only when the manifest names one; otherwise the
				// reader gets null.
				final ArticleDescriptor article = _articleXmlReader.readArticleXml(_article, new FileInputStream(new File(root, manifest.indexHRef)),
								manifest.overlaysHRef == null ? null : new FileInputStream(new File(root, manifest.overlaysHRef)), root, false);
				// addTiles builds views, so it runs on the UI thread, and loadTiles follows so
				// that a state set before the tiles arrived takes effect.
				_threadUtils.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						addTiles(article);
						loadTiles();
					}
				});
			}
			catch (Exception e)
			{
				// After a failure the page has no tiles, and loadTiles has nothing to render.
				DpsLog.e(DpsLogCategory.ARTICLE_PROCESSING, e, "Unable to read the tiles of article %s", _article.getId());
			}
		}
	};

	private class TileCallback implements FutureCallback<RefCountedBitmap>
	{
		private final ImageView _tileView;

		TileCallback(ImageView tileView)
		{
			_tileView = tileView;
		}

		@Override
		public void onSuccess(final RefCountedBitmap bitmap)
		{
			// The bitmap is set on the UI thread, whatever thread delivers it.
			_threadUtils.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					_tileView.setImageBitmap(bitmap.getBitmap());
				}
			});
		}

		@Override
		public void onFailure(Throwable t)
		{
			// The failure is only logged, and the tile stays marked as loading, so loadTiles does
			// not retry it.
			DpsLog.e(DpsLogCategory.ARTICLE_PROCESSING, t, "Unable to render a tile of article %s", _article.getId());
		}
	}
}
