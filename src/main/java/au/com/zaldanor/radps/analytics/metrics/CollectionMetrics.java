package au.com.zaldanor.radps.analytics.metrics;

import au.com.zaldanor.radps.model.Collection;
import au.com.zaldanor.radps.model.ContentElement;
import au.com.zaldanor.radps.model.joins.CollectionElement;

/**
 * Describes a collection: "dps.collection.name", "dps.collection.type" (a CollectionType),
 * "dps.collection.searchTerm" for search collections and "dps.collection.openCount"; events add
 * "gesture" and "error" through setData. Its page name (for states) is the collection name.
 */
public class CollectionMetrics extends AbstractMetrics {

    /**
     * The kind of collection; toString gives the metric value.
     */
    public enum CollectionType {
        /**
         * The app's top (home) collection.
         */
        HOME("Home"),
        STATIC("Static"),
        SEARCH("Search");

        private final String _type;

        CollectionType(String type) {
            _type = type;
        }

        @Override
        public String toString() {
            return _type;
        }
    }

    public CollectionMetrics() {
        super("dps.collection.");
    }

    /**
     * A null element gives empty metrics.
     */
    public CollectionMetrics(CollectionElement element) {
        this();
        if (element != null) {
            setMetrics(element);
        }
    }

    /**
     * Describes the collection the element stands for (when its content is a collection) or else
     * the collection the element sits in; with no element or no collection, the metrics are cleared.
     */
    public void setMetrics(CollectionElement element) {
        final ContentElement<?> content = element != null ? element.getContentElement() : null;
        final Collection collection = content instanceof Collection ? (Collection) content : element != null ? element.getCollection() : null;
        if (collection == null) {
            clearMetrics();
            return;
        }
        setMetrics(collection, collection.isSearch() ? CollectionType.SEARCH : CollectionType.STATIC);
    }

    public void setMetrics(Collection collection, CollectionType type) {
        clearMetrics();
        setData("name", collection.getName());
        setData("type", type);
    }

    /**
     * Marks the metrics as those of a search collection for the term (null leaves no term).
     */
    public void setSearchCollectionMetrics(String searchTerm) {
        setData("type", CollectionType.SEARCH);
        setData("searchTerm", searchTerm);
    }

    public void setCollectionOpenCount(long openCount) {
        setData("openCount", openCount);
    }

    /**
     * The name of the described collection, or null when none is described.
     */
    public String getCollectionName() {
        return (String) getData("name");
    }

    public String getPageName() {
        return getCollectionName();
    }
}
