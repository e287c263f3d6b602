/*
 * Fills the banner metrics from a collection element. Each setMetrics clears the earlier values
 * first, so a reused instance describes only the latest banner.
 */
package au.com.zaldanor.radps.analytics.metrics;

import au.com.zaldanor.radps.model.joins.CollectionElement;

/**
 * Describes a banner in a collection: "dps.banner.name" and "dps.banner.position" (1-based).
 */
public class BannerMetrics extends AbstractMetrics {

    public BannerMetrics() {
        super("dps.banner.");
    }

    public void setMetrics(CollectionElement bannerElement) {
        clearMetrics();
        setData("name", bannerElement.getContentElement().getName());
        // getIndex is 0-based, so the first banner in a collection reports position 1.
        setData("position", bannerElement.getIndex() + 1);
    }
}
