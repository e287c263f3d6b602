package au.com.zaldanor.radps.analytics.metrics;

import au.com.zaldanor.radps.model.joins.CollectionElement;

/**
 * Describes an item inside a collection (a card clicked or shown): "dps.nested.name",
 * "dps.nested.type" and "dps.nested.position" (1-based).
 */
public class NestedMetrics extends AbstractMetrics {

    public NestedMetrics() {
        super("dps.nested.");
    }

    public void setMetrics(CollectionElement element) {
        clearMetrics();
        setData("name", element.getContentElement().getName());
        setData("type", getContentType(element.getContentElement()));
        setData("position", element.getIndex() + 1);
    }
}
