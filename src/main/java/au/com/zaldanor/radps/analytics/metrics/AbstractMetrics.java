package au.com.zaldanor.radps.analytics.metrics;

import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.Collection;
import au.com.zaldanor.radps.model.ContentElement;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the analytics metrics: a set of context data values under one key prefix (for example
 * "dps.search."), handed to AnalyticsTracker through getMapForObject. A null value removes its
 * key, so the maps never hold nulls (AnalyticsTracker.combineMetrics merges them into a
 * ConcurrentHashMap).
 */
public abstract class AbstractMetrics {

    private final String _prefix;
    private final Map<String, Object> _data = new ConcurrentHashMap<String, Object>();

    protected AbstractMetrics(String prefix) {
        _prefix = prefix;
    }

    /**
     * Sets one value, stored under the prefix + key; null removes it.
     */
    public void setData(String key, Object value) {
        if (value == null) {
            _data.remove(_prefix + key);
        } else {
            _data.put(_prefix + key, value);
        }
    }

    protected Object getData(String key) {
        return _data.get(_prefix + key);
    }

    /**
     * A copy of the current values, keyed by their full names.
     */
    public Map<String, Object> getMapForObject() {
        return new HashMap<String, Object>(_data);
    }

    public void clearMetrics() {
        _data.clear();
    }

    /**
     * The content type value for an element: "ad", "article", "collection", or the lower-case class
     * name for any other kind.
     */
    protected static String getContentType(ContentElement<?> contentElement) {
        if (contentElement.isAd()) {
            return "ad";
        } else if (contentElement instanceof Article) {
            return "article";
        } else if (contentElement instanceof Collection) {
            return "collection";
        }
        return contentElement.getClass().getSimpleName().toLowerCase(Locale.US);
    }
}
