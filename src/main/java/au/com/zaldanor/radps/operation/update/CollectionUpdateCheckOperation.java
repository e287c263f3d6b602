package au.com.zaldanor.radps.operation.update;

import au.com.zaldanor.radps.model.FilteredCollection;
import au.com.zaldanor.radps.model.joins.UnversionedReference;
import au.com.zaldanor.radps.model.vo.CollectionDescriptor;
import au.com.zaldanor.radps.model.vo.EntityDescriptor;
import au.com.zaldanor.radps.operation.helpers.CollectionDependencyHelper;

import javax.inject.Inject;

/**
 * Checks for a newer version of a collection, bringing in its layout first. A new version of the
 * top-level collection gets its first page of elements before it becomes the latest, so it can be
 * shown at once. When there is no new version and a visibility check is forced, the current
 * version takes the fetched content visibility.
 */
public class CollectionUpdateCheckOperation extends EntityUpdateCheckOperation<FilteredCollection> {

    @Inject CollectionDependencyHelper _helper;

    private final boolean _isTopLevelCollection;
    private final boolean _forceVisibilityCheck;

    public CollectionUpdateCheckOperation(UnversionedReference<FilteredCollection> collection,
                                          boolean isTopLevelCollection, boolean forceVisibilityCheck) {
        super(collection);
        _isTopLevelCollection = isTopLevelCollection;
        _forceVisibilityCheck = forceVisibilityCheck;
    }

    @Override
    protected void processDependencies(EntityDescriptor desc) throws Throwable {
        CollectionDescriptor cd = (CollectionDescriptor) desc;
        _helper.updateDependencies(cd, false, cd.contentVisibilityResponse == null || cd.contentVisibilityResponse.contentVisibilityMap == null);
    }

    @Override
    protected void onUpdate(FilteredCollection latest, EntityDescriptor desc) throws Throwable {
        CollectionDescriptor cd = (CollectionDescriptor) desc;
        if (_isTopLevelCollection && cd.elements != null && !cd.elements.elements.isEmpty()) {
            latest.getChunks().createPagedChunk(cd.elements);
        }
    }

    @Override
    protected void onNoUpdate(FilteredCollection current, EntityDescriptor desc) throws Throwable {
        CollectionDescriptor cd = (CollectionDescriptor) desc;
        if (_forceVisibilityCheck && cd.contentVisibilityResponse != null && cd.contentVisibilityResponse.contentVisibilityMap != null) {
            _helper.updateDependencies(cd, false, false);
            current.updateWith(_key, this, cd, false);
            current.persist();
        }
    }
}
