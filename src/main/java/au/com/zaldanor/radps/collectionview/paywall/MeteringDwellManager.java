package au.com.zaldanor.radps.collectionview.paywall;

import au.com.zaldanor.radps.MainApplication;
import au.com.zaldanor.radps.analytics.ArticleEvents;
import au.com.zaldanor.radps.collectionview.CollectionContext;
import au.com.zaldanor.radps.collectionview.controller.CollectionScrollPositionManager;
import au.com.zaldanor.radps.model.ContentElement;
import au.com.zaldanor.radps.model.enums.AccessState;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.signal.Signal;

/**
 * Times the dwell on a metered article: from when the scroll position brings it into view to when it
 * leaves, then tracks its preview with the dwell time and the count of metered articles consumed.
 */
public class MeteringDwellManager
{
	private static int _consumed = 0;

	private final CollectionScrollPositionManager _scrollPositionManager;
	private final ArticleEvents _articleEvents;
	private ContentElement<?> _meteredInView;
	private long _inViewSince;

	public MeteringDwellManager(CollectionContext collectionContext, CollectionScrollPositionManager scrollPositionManager)
	{
		_scrollPositionManager = scrollPositionManager;
		_articleEvents = MainApplication.getApplication().getApplicationGraph().get(ArticleEvents.class);
		scrollPositionManager.getScrollPositionChangedSignal().add(_scrollPositionChangedHandler);
	}

	private final Signal.Handler<Integer> _scrollPositionChangedHandler = new Signal.Handler<Integer>()
	{
		@Override
		public void onDispatch(Integer position)
		{
			long now = System.currentTimeMillis();
			if (_meteredInView != null)
				_articleEvents.trackPreview(_meteredInView, (now - _inViewSince) / 1000.0, ++_consumed);
			CollectionElement element = _scrollPositionManager.getElementInView();
			_meteredInView = element != null && element.getContentElement().getAccessState() == AccessState.METERED
					? element.getContentElement() : null;
			_inViewSince = now;
		}
	};
}
