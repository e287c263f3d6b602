package au.com.zaldanor.radps.analytics.metrics;

/**
 * Describes a social share: "dps.share.type", the channel shared to.
 */
public class ShareMetrics extends AbstractMetrics {

    public ShareMetrics() {
        super("dps.share.");
    }

    public void setMetrics(String shareType) {
        setData("type", shareType);
    }
}
