package au.com.zaldanor.radps.analytics.metrics;

/**
 * Describes a metered (preview) reading: "dps.metered.consumed" (how much of the meter was used)
 * and "dps.metered.dwellTime" (the time spent on it, as the caller measures it).
 */
public class MeteredMetrics extends AbstractMetrics {

    public MeteredMetrics() {
        super("dps.metered.");
    }

    public void setConsumed(int consumed) {
        setData("consumed", consumed);
    }

    public void setDwellTime(double dwellTime) {
        setData("dwellTime", dwellTime);
    }
}
