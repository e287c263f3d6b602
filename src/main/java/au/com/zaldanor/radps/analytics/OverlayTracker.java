/*
 * Reports overlay start, stop and link-click events, each combining overlay, article and
 * collection metrics. Each instance is built for one overlay and is not a singleton. Its
 * constructor field-injects the tracker through the application graph and then builds the three
 * metrics objects. The tracking methods only read those objects.
 */
package au.com.zaldanor.radps.analytics;

import au.com.zaldanor.radps.MainApplication;
import au.com.zaldanor.radps.analytics.metrics.ArticleMetrics;
import au.com.zaldanor.radps.analytics.metrics.CollectionMetrics;
import au.com.zaldanor.radps.analytics.metrics.OverlayMetrics;
import au.com.zaldanor.radps.articlemodel.Overlay;
import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.joins.CollectionElement;

import javax.inject.Inject;

public class OverlayTracker {

    @Inject
    AnalyticsTracker _tracker;

    protected Overlay _overlay;
    protected Article _article;
    protected OverlayMetrics _overlayMetrics;
    protected ArticleMetrics _articleMetrics;
    protected CollectionMetrics _collectionMetrics;

    public OverlayTracker(Overlay overlay, Article article, CollectionElement collectionElement) {

        // Injection happens first in the constructor, so _tracker is set before any tracking
        // method can run.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _overlay = overlay;
        _article = article;
        // All three metrics objects are built once here and read by every later event from this
        // tracker.
        _overlayMetrics = new OverlayMetrics(_overlay);
        _articleMetrics = new ArticleMetrics(_article);
        _collectionMetrics = new CollectionMetrics(collectionElement);
    }

    /**
     * Deliberately sends no event.
     */
    public void trackView() {

        // Overlay views are not tracked.
    }

    public void trackStart(boolean isAutoplay) {

        // The flag picks a shared engagement metrics constant, auto-play or user-initiated;
        // everything else in the event is the same.
        if (isAutoplay) {
            _tracker.trackAction("OverlayStart", _overlayMetrics.getMapForObject(), _articleMetrics.getMapForObject(), OverlayMetrics.ENGAGEMENT_AUTO_PLAY.getMapForObject(), _collectionMetrics.getMapForObject());

        } else {
            _tracker.trackAction("OverlayStart", _overlayMetrics.getMapForObject(), _articleMetrics.getMapForObject(), OverlayMetrics.ENGAGEMENT_USER_INITIATED.getMapForObject(), _collectionMetrics.getMapForObject());
        }
    }

    public void trackStop() {

        _tracker.trackAction("OverlayStop", _overlayMetrics.getMapForObject(), _articleMetrics.getMapForObject(), _collectionMetrics.getMapForObject());
    }

    public void trackUrlClick(String url, AnalyticsTracker.UrlDestination urlDestination) {

        // The URL and its destination go to the tracker's URL-click call along with the same three
        // metrics maps.
        _tracker.trackURLClick(url, urlDestination, _overlayMetrics.getMapForObject(), _articleMetrics.getMapForObject(), _collectionMetrics.getMapForObject());
    }
}
