/*
 * Keeps one cached CollectionMetrics for the collection in view and reports collection scroll,
 * click, view, open, impression and download events to AnalyticsTracker. trackScroll, trackView,
 * trackOpen, updateMetrics and updateSearchMetrics rewrite the cache. Click events and
 * BannerEvents (through getStateData) read it back. Scroll and click events also update the shared
 * ReferralMetrics, which view and open events then include. Opening a non-search collection resets
 * SearchEvents, and opening a search collection copies the current search term from it. Impression
 * and download events build their own metrics and leave the cache as it is.
 */
package au.com.zaldanor.radps.analytics;

import au.com.zaldanor.radps.analytics.metrics.CollectionMetrics;
import au.com.zaldanor.radps.analytics.metrics.NestedMetrics;
import au.com.zaldanor.radps.analytics.metrics.ReferralMetrics;
import au.com.zaldanor.radps.collectionview.CollectionContext;
import au.com.zaldanor.radps.model.Collection;
import au.com.zaldanor.radps.model.ContentElement;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.signal.collection.ISignalingPagedChunk;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Contains functionality for tracking a collection view session.
 */
@Singleton
public class CollectionEvents {

    @Inject
    SearchEvents _searchEvents;

    @Inject
    ReferralMetrics _referralMetrics;

    @Inject
    AnalyticsTracker _tracker;

    /**
     * This cache is shared by every caller of this singleton, so any method that rewrites it
     * changes what the next click, view or getStateData reports.
     */
    private CollectionMetrics _collectionMetrics;

    @Inject
    public CollectionEvents() {

        _collectionMetrics = new CollectionMetrics();
    }

    /**
     * Track that a client has scrolled through a collection.
     *
     * @param contentElement : this content element may not have been viewed yet.
     */
    public void trackScroll(CollectionElement contentElement) {

        // The scrolled element overwrites the cached collection, and the shared referral gesture
        // becomes SCROLL for the events that follow.
        _collectionMetrics.setMetrics(contentElement);
        _referralMetrics.setMetrics(contentElement, ReferralMetrics.GestureType.SCROLL);
        _tracker.trackAction("CollectionScroll", _collectionMetrics.getMapForObject());
    }

    /**
     * Track that a collection item view has been clicked on.
     *
     * @param contentElement CollectionElement that is being clicked on
     * @param element the element used as the referral of the click
     */
    public void trackClick(CollectionElement contentElement, CollectionElement element) {

        // The clicked item gets its own NestedMetrics, while the collection part of the event
        // comes from the cache.
        NestedMetrics nestedMetrics = new NestedMetrics();
        nestedMetrics.setMetrics(contentElement);
        _referralMetrics.setMetrics(element, ReferralMetrics.GestureType.CLICK);
        _tracker.trackAction("CollectionClick", nestedMetrics.getMapForObject(), _collectionMetrics.getMapForObject(), _referralMetrics.getMapForObject());
    }

    /**
     * Track that a collection was viewed. Search collections are not tracked here.
     *
     * @param contentElement : this content element may not have been viewed yet.
     */
    public void trackView(CollectionElement contentElement, CollectionContext context) {

        // Search collections send no view event because this branch is empty. A null element fails
        // the test and falls through to the else branch, where it is passed to setMetrics.
        if (contentElement != null && contentElement.getCollection() != null && contentElement.getCollection().isSearch()) {
        } else {
            _collectionMetrics.setMetrics(contentElement);
            // isCollectionHome dereferences context, so context must not be null here.
            if (isCollectionHome(contentElement, context)) {
                _collectionMetrics.setData("type", CollectionMetrics.CollectionType.HOME);
            }

            _tracker.trackState("CollectionView", _collectionMetrics.getPageName(), _collectionMetrics.getMapForObject(), _referralMetrics.getMapForObject());
        }

    }

    /**
     * Track the opening of the collection.
     */
    public void trackOpen(CollectionElement collectionElement, CollectionContext context) {


        // When a search collection opens, only the cached metrics get the current search term, and
        // no event is sent.
        if (collectionElement != null && collectionElement.getCollection() != null && collectionElement.getCollection().isSearch()) {
            _collectionMetrics.setSearchCollectionMetrics(_searchEvents.getSearchTerm());

        } else if (collectionElement != null) {

            // The content element is dereferenced without a null check. Reopening a collection
            // with the same name as the cached one sends nothing: opening News, News, Sport sends
            // two CollectionOpen events.
            ContentElement<?> contentElement = collectionElement.getContentElement();

            // Only track when a different collection than the cached one is opened
            if (!contentElement.getName().equals(_collectionMetrics.getCollectionName())) {
                // Search state is cleared first, so a term from an earlier search is not carried
                // into later search events.
                _searchEvents.clearSearchMetrics();


                _collectionMetrics.setMetrics(collectionElement);
                // The cast assumes the content element of an opened collection element is a
                // Collection; any other type throws ClassCastException.
                Collection c = (Collection) contentElement;
                // The count goes up only when an open event is actually sent, so a repeat open of
                // the same-named collection does not count.
                _collectionMetrics.setCollectionOpenCount(c.incrementViewCount());
                if (isCollectionHome(collectionElement, context)) {
                    _collectionMetrics.setData("type", CollectionMetrics.CollectionType.HOME);
                }
                _tracker.trackState("CollectionOpen", _collectionMetrics.getPageName(), _collectionMetrics.getMapForObject(), _referralMetrics.getMapForObject());

            }

        }


    }


    /**
     * Returns true when the drawer collection has no leading chunk, or when the given element
     * equals the first viewable element of that chunk. An empty chunk or a null first element
     * gives false. For example, with viewable elements [A, B], A counts as home and B does not.
     */
    private boolean isCollectionHome(CollectionElement collectionElement, CollectionContext context) {
        boolean isHome = false;
        Collection topLevelCollection = context.getDrawerCollection();
        if (topLevelCollection.getLeadingChunk() == null) {
            isHome = true;
        } else {
            ISignalingPagedChunk leadingPagedChunk = topLevelCollection.getLeadingChunk();
            if (leadingPagedChunk.currentViewableSize() > 0) {
                CollectionElement firstElementInTopLevelCollection = leadingPagedChunk.getViewableElement(0);
                if (firstElementInTopLevelCollection != null) {
                    isHome = firstElementInTopLevelCollection.equals(collectionElement);
                }
            }
        }
        return isHome;
    }

    /**
     * Track that a collection item has been shown.
     *
     * @param contentElement the element that was shown
     */

    public void trackImpression(CollectionElement contentElement) {
        NestedMetrics nestedMetrics = new NestedMetrics();
        nestedMetrics.setMetrics(contentElement);
        // A standalone CollectionMetrics is used here so impressions never overwrite the cached
        // collection.
        CollectionMetrics colMetrics = new CollectionMetrics();
        colMetrics.setMetrics(contentElement);
        _tracker.trackAction("CollectionImpression", nestedMetrics.getMapForObject(), colMetrics.getMapForObject(), _referralMetrics.getMapForObject());
    }

    // Used for downloadable collections

    public void trackDownloadStart(Collection collection) {

        // Download events use standalone metrics typed STATIC, so the cache is not touched.
        CollectionMetrics metrics = new CollectionMetrics();
        metrics.setMetrics(collection, CollectionMetrics.CollectionType.STATIC);
        metrics.setData("gesture", "Save Collection");

        _tracker.trackAction("CollectionDownloadStart", metrics.getMapForObject());
    }


    public void trackDownloadCompleteByPinning(Collection collection) {

        CollectionMetrics metrics = new CollectionMetrics();
        metrics.setMetrics(collection, CollectionMetrics.CollectionType.STATIC);
        metrics.setData("gesture", "Save Collection");

        _tracker.trackAction("CollectionDownloadComplete", metrics.getMapForObject());
    }


    public void trackDownloadTerminatedByUserCancellation(Collection collection) {

        trackDownloadTerminated(collection, "User Canceled");
    }


    public void trackDownloadTerminatedByError(Collection collection) {

        trackDownloadTerminated(collection, "Download Error");
    }

    public void trackDownloadTerminatedByNoStorage(Collection collection) {

        trackDownloadTerminated(collection, "No Storage Available");
    }

    /**
     * Shared by the three termination methods, which differ only in the error text recorded next
     * to the "Save Collection" gesture.
     */
    private void trackDownloadTerminated(Collection collection, String error) {

        CollectionMetrics metrics = new CollectionMetrics();
        metrics.setMetrics(collection, CollectionMetrics.CollectionType.STATIC);
        metrics.setData("error", error);
        metrics.setData("gesture", "Save Collection");

        _tracker.trackAction("CollectionDownloadTerminated", metrics.getMapForObject());
    }

    /**
     * The returned map is the cached collection state; BannerEvents sends it with its banner
     * events.
     */
    public Map<String, Object> getStateData() {

        return _collectionMetrics.getMapForObject();
    }

    /**
     * Overwrites the cache as a STATIC collection without the name check or view-count increment
     * that trackOpen does.
     */
    public void updateMetrics(Collection collection) {

        _collectionMetrics.setMetrics(collection, CollectionMetrics.CollectionType.STATIC);
    }

    public void updateSearchMetrics(String searchTerm) {
        // Unlike trackOpen, this sets the search metrics unconditionally and sends no event.
        _collectionMetrics.setSearchCollectionMetrics(searchTerm);
    }

    public void clearCachedCollectionMetrics() {

        // Clears the cached state that getStateData, the click events and trackOpen's name
        // comparison rely on.
        _collectionMetrics.clearMetrics();
    }

}
