/*
 * Reports banner clicks and impressions to AnalyticsTracker. Each event joins a fresh
 * BannerMetrics built from the banner, the cached collection state from CollectionEvents and the
 * shared ReferralMetrics map.
 */
package au.com.zaldanor.radps.analytics;

import au.com.zaldanor.radps.analytics.metrics.BannerMetrics;
import au.com.zaldanor.radps.analytics.metrics.ReferralMetrics;
import au.com.zaldanor.radps.model.joins.CollectionElement;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BannerEvents {

    @Inject
    CollectionEvents _collectionEvents;

    @Inject
    ReferralMetrics _referralMetrics;

    @Inject
    AnalyticsTracker _tracker;

    private BannerMetrics _bannerMetrics;

    @Inject
    public BannerEvents() {

        _bannerMetrics = new BannerMetrics();
    }

    public void trackClick(CollectionElement bannerElement, CollectionElement contentElement) {

        // A new BannerMetrics is built on every call, so one banner's values never carry over into
        // the next event.
        BannerMetrics bannerMetrics = new BannerMetrics();
        bannerMetrics.setMetrics(bannerElement);
        // The shared referral state is set to this content element with a CLICK gesture before its
        // map is read, so BannerClick reports the clicked content as the referral.
        _referralMetrics.setMetrics(contentElement, ReferralMetrics.GestureType.CLICK);
        // getStateData returns CollectionEvents' cached collection map, so the event describes
        // whatever collection was last recorded there.
        _tracker.trackAction("BannerClick", bannerMetrics.getMapForObject(), _collectionEvents.getStateData(), _referralMetrics.getMapForObject());
    }

    public void trackImpression(CollectionElement bannerElement) {

        BannerMetrics bannerMetrics = new BannerMetrics();
        bannerMetrics.setMetrics(bannerElement);
        // No referral update happens here, so an impression carries whatever referral state the
        // last click or scroll anywhere left in ReferralMetrics.
        _tracker.trackAction("BannerImpression", bannerMetrics.getMapForObject(), _collectionEvents.getStateData(), _referralMetrics.getMapForObject());

    }

}
