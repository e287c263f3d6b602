package au.com.zaldanor.radps.analytics.metrics;

import au.com.zaldanor.radps.model.ContentElement;

/**
 * Describes an ad (an article marked as an ad): "dps.ad.name". Its page name (for states) is the
 * ad name.
 */
public class AdMetrics extends AbstractMetrics {

    public AdMetrics() {
        super("dps.ad.");
    }

    public void setMetrics(ContentElement<?> ad) {
        clearMetrics();
        setData("name", ad.getName());
    }

    public String getPageName() {
        return (String) getData("name");
    }
}
