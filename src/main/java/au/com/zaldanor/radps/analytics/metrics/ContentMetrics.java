package au.com.zaldanor.radps.analytics.metrics;

import au.com.zaldanor.radps.model.ContentElement;
import au.com.zaldanor.radps.model.joins.CollectionElement;

/**
 * Describes the content an event is about: "dps.content.name" and "dps.content.type", plus
 * "dps.content.position" (1-based) when it is taken from a collection element.
 */
public class ContentMetrics extends AbstractMetrics {

    public ContentMetrics() {
        super("dps.content.");
    }

    public void setMetrics(ContentElement<?> contentElement) {
        clearMetrics();
        setData("name", contentElement.getName());
        setData("type", getContentType(contentElement));
    }

    public void setMetrics(CollectionElement collectionElement) {
        setMetrics(collectionElement.getContentElement());
        setData("position", collectionElement.getIndex() + 1);
    }
}
