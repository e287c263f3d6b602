package au.com.zaldanor.radps.analytics.metrics;

/**
 * Describes the app: "dps.app.projectId", the project it shows.
 */
public class AppMetrics extends AbstractMetrics {

    public AppMetrics(String projectId) {
        super("dps.app.");
        setData("projectId", projectId);
    }
}
