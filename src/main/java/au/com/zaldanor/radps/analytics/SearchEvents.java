/*
 * Keeps the state of the current search and reports search executions and search result views. It
 * holds one SearchMetrics with the term, result count and position, the last term already
 * reported, and the last result element shown. setSearchTerm is expected before
 * trackSearchExecution and trackSearchViewResults, and CollectionEvents resets this state when a
 * non-search collection opens.
 */
package au.com.zaldanor.radps.analytics;

import au.com.zaldanor.radps.analytics.metrics.CollectionMetrics;
import au.com.zaldanor.radps.analytics.metrics.ReferralMetrics;
import au.com.zaldanor.radps.analytics.metrics.SearchMetrics;
import au.com.zaldanor.radps.model.joins.CollectionElement;

import com.google.common.base.Strings;

import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SearchEvents {

    @Inject
    ReferralMetrics _referralMetrics;

    @Inject
    AnalyticsTracker _tracker;

    /**
     * The last term reported; the next execution or results view sends it as the "refining" value.
     */
    private String _cachedSearchTerm = null;
    private CollectionElement _cachedContentElement = null;

    private SearchMetrics _searchMetrics;

    @Inject
    public SearchEvents() {

        _searchMetrics = new SearchMetrics();
    }

    public void trackSearchExecution(CollectionElement contentElement) {

        _searchMetrics.resetSearchPosition();
        _searchMetrics.resetSearchResultCount();

        CollectionMetrics collectionMetrics = new CollectionMetrics(contentElement);

        // A null or empty cached term means a fresh search. Otherwise the new search is reported
        // as refining it: searching "cats" and then "dogs" sends refining "cats" with the second
        // execution.
        if (!Strings.isNullOrEmpty(_cachedSearchTerm)) {

            collectionMetrics.setSearchCollectionMetrics(_cachedSearchTerm);
            _searchMetrics.setData("refining", _cachedSearchTerm);
        }

        // Caching the term now lets the next execution compare against it.
        _cachedSearchTerm = _searchMetrics.getSearchTerm();

        // The shared ReferralMetrics gets the term, so later referral maps carry it.
        _referralMetrics.setSerchTerm(_searchMetrics.getSearchTerm());

        _tracker.trackAction("SearchExecution", _searchMetrics.getMapForObject(), collectionMetrics.getMapForObject());
    }

    /**
     * Track the search view results for a collection (The search collection view).
     */
    public void trackSearchViewResults(CollectionElement collectionElement, int searchResultsCount) {

        // The collection is dereferenced without a null check; non-search collections are ignored.
        if (collectionElement.getCollection().isSearch()) {

            // Reference comparison: showing the same element instance again sends nothing until
            // resetCachedContentElement clears it.
            if (_cachedContentElement != collectionElement) {

                // The check is null-safe. After trackSearchExecution has cached the term it does
                // not fire, so it only catches a term changed without an execution.
                if (!Objects.equals(_cachedSearchTerm, _searchMetrics.getSearchTerm())) {

                    _searchMetrics.setData("refining", _cachedSearchTerm);
                    _cachedSearchTerm = _searchMetrics.getSearchTerm();
                }

                _cachedContentElement = collectionElement;

                _searchMetrics.setSearchResultCount(searchResultsCount);
                _searchMetrics.resetSearchPosition();
                _tracker.trackState("SearchResultsView", _searchMetrics.getPageName(), _searchMetrics.getMapForObject());
            }

        }

    }

    /**
     * No cached-element check here, so each call reports a results view with a count of zero.
     */
    public void trackEmptySearchViewResults() {

        _searchMetrics.resetSearchPosition();
        _searchMetrics.setSearchResultCount(0);

        _tracker.trackState("SearchResultsView", _searchMetrics.getPageName(), _searchMetrics.getMapForObject());

    }

    public void setSearchTerm(String queryText) {

        // A null or empty query is ignored and the previous term stays in place.
        if (!Strings.isNullOrEmpty(queryText)) {

            _searchMetrics.setSearchTerm(queryText);
        }
    }

    public String getSearchTerm() {
        return _searchMetrics.getSearchTerm();
    }

    public void resetCachedContentElement() {

        _cachedContentElement = null;
    }

    public void clearSearchMetrics() {

        // The cached result element is kept, so the same element still sends no second results
        // view.
        _searchMetrics.clearMetrics();
        _cachedSearchTerm = null;
    }
}
