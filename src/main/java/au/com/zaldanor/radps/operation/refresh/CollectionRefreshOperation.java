/*
 * Specialises the entity refresh for collections. Before the fetched descriptor is applied, it
 * hands the descriptor to the injected CollectionDependencyHelper.
 */
package au.com.zaldanor.radps.operation.refresh;

import au.com.zaldanor.radps.model.Collection;
import au.com.zaldanor.radps.model.vo.CollectionDescriptor;
import au.com.zaldanor.radps.model.vo.EntityDescriptor;
import au.com.zaldanor.radps.operation.helpers.CollectionDependencyHelper;

import javax.inject.Inject;

/**
 * Do any refresh operations required for a Collection
 */
public class CollectionRefreshOperation extends EntityRefreshOperation {
    @Inject
    CollectionDependencyHelper _helper;
    private final Collection _collection;

    public CollectionRefreshOperation(Collection collection) {
        super(collection);
        _collection = collection;
    }

    @Override
    protected void processDependencies(EntityDescriptor newDesc) throws Throwable {
        CollectionDescriptor cd = (CollectionDescriptor) newDesc;
        // The cast assumes the refreshed entity is a Collection. The last argument is true when
        // either the visibility response or its map is missing, for example when the server
        // omitted contentVisibilityResponse.
        _helper.updateDependencies(cd, false, cd.contentVisibilityResponse == null || cd.contentVisibilityResponse.contentVisibilityMap == null);
    }
}
