package au.com.zaldanor.radps.analytics.metrics;

import au.com.zaldanor.radps.model.Collection;
import au.com.zaldanor.radps.model.joins.CollectionElement;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The referral: how the user reached what they look at now, shared by all event classes (one
 * instance in the graph). "dps.referral.gesture" (a GestureType), "dps.referral.name" and
 * "dps.referral.position" (1-based) of the element gestured on, "dps.referral.collection" (the
 * collection it sits in) and "dps.referral.searchTerm" while the referral comes from a search.
 */
@Singleton
public class ReferralMetrics extends AbstractMetrics {

    /**
     * The gesture that led to the content; toString gives the metric value.
     */
    public enum GestureType {
        SCROLL("Scroll"),
        CLICK("Click");

        private final String _gesture;

        GestureType(String gesture) {
            _gesture = gesture;
        }

        @Override
        public String toString() {
            return _gesture;
        }
    }

    @Inject
    public ReferralMetrics() {
        super("dps.referral.");
    }

    /**
     * Replaces the referral with the element and gesture. The search term stays only when the
     * element sits in a search collection (a search result was scrolled to or clicked).
     */
    public synchronized void setMetrics(CollectionElement element, GestureType gesture) {
        final Object searchTerm = getData("searchTerm");
        final Collection collection = element.getCollection();

        clearMetrics();
        setData("gesture", gesture);
        setData("name", element.getContentElement().getName());
        setData("position", element.getIndex() + 1);
        if (collection != null) {
            setData("collection", collection.getName());
            if (collection.isSearch()) {
                setData("searchTerm", searchTerm);
            }
        }
    }

    /**
     * Sets the term of the search the next referral comes from.
     */
    public synchronized void setSerchTerm(String searchTerm) {
        setData("searchTerm", searchTerm);
    }
}
