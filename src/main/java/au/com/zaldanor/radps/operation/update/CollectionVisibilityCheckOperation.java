package au.com.zaldanor.radps.operation.update;

import au.com.zaldanor.radps.model.FilteredCollection;
import au.com.zaldanor.radps.model.joins.UnversionedReference;
import au.com.zaldanor.radps.model.vo.CollectionDescriptor;
import au.com.zaldanor.radps.model.vo.EntityDescriptor;
import au.com.zaldanor.radps.operation.helpers.CollectionDependencyHelper;

import javax.inject.Inject;

/**
 * Fetches the current version of a collection again and applies its content visibility map,
 * which can change without a new version. A response without a map changes nothing.
 */
public class CollectionVisibilityCheckOperation extends EntityUpdateCheckOperation<FilteredCollection> {

    @Inject CollectionDependencyHelper _helper;

    public CollectionVisibilityCheckOperation(UnversionedReference<FilteredCollection> collection) {
        super(collection);
    }

    @Override
    protected void doWork() throws Throwable {
        FilteredCollection current = _reference.getCurrent();
        EntityDescriptor desc = fetchDescriptor(current, current.getSelfHref());
        if (!(desc instanceof CollectionDescriptor)) {
            return;
        }

        CollectionDescriptor cd = (CollectionDescriptor) desc;
        if (cd.contentVisibilityResponse != null && cd.contentVisibilityResponse.contentVisibilityMap != null) {
            _helper.updateDependencies(cd, false, false);
            current.updateWith(_key, this, cd, false);
            current.persist();
        }
    }
}
