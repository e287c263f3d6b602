/*
 * Refreshes a search collection. It first applies the normal collection dependency handling. It
 * then rejects empty results, or marks the descriptor as a search carrying the collection's
 * keyword before the base refresh stores it.
 */
package au.com.zaldanor.radps.operation.refresh;

import au.com.zaldanor.radps.ViewerExceptionCode;
import au.com.zaldanor.radps.analytics.CollectionEvents;
import au.com.zaldanor.radps.analytics.SearchEvents;
import au.com.zaldanor.radps.model.Collection;
import au.com.zaldanor.radps.model.vo.CollectionDescriptor;
import au.com.zaldanor.radps.model.vo.EntityDescriptor;
import au.com.zaldanor.radps.operation.exceptions.ModelObjectException;

/**
 * Do any refresh operations required for a search Collection
 */
public class SearchRefreshOperation extends CollectionRefreshOperation {
    private final Collection _collection;
    private SearchEvents _searchEvents;
    private CollectionEvents _collectionEvents;

    public SearchRefreshOperation(Collection collection, SearchEvents searchEvents, CollectionEvents collectionEvents) {
        super(collection);
        _collection = collection;
        _searchEvents = searchEvents;
        _collectionEvents = collectionEvents;
    }

    @Override
    protected void processDependencies(EntityDescriptor newDesc) throws Throwable {
        // The collection dependency update runs before the result count is checked, so it happens
        // even for a search that is about to be rejected.
        super.processDependencies(newDesc);

        CollectionDescriptor cd = (CollectionDescriptor) newDesc;

        // A count of zero or below records an empty search and clears the cached collection
        // metrics. The thrown exception then stops doWork before updateWith, so the stored
        // collection keeps its previous contents.
        if (cd.elements.totalNumberOfItems <= 0) {
            _searchEvents.trackEmptySearchViewResults();
            _collectionEvents.clearCachedCollectionMetrics();
            throw new ModelObjectException(ViewerExceptionCode.SEARCH_COLLECTION_NO_RESULTS, "Elements list contain zero results", null);
        } else {
            // The keyword comes from the existing collection, not from the server response, so the
            // refreshed descriptor keeps the query that produced it.
            cd.isSearch = true;
            cd.searchKeyword = _collection.getSearchKeyword();
        }
    }
}
