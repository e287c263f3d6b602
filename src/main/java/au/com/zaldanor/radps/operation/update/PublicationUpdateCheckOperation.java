package au.com.zaldanor.radps.operation.update;

import au.com.zaldanor.radps.model.Publication;
import au.com.zaldanor.radps.model.joins.UnversionedReference;

/**
 * Checks for a newer version of the publication. The publication is asked for at the app's
 * publication href, which names the device segment.
 */
public class PublicationUpdateCheckOperation extends EntityUpdateCheckOperation<Publication> {

    public PublicationUpdateCheckOperation(UnversionedReference<Publication> publication) {
        super(publication);
    }

    @Override
    protected String getLatestVersionHref(Publication current) {
        return _settingsService.getPublicationHref();
    }
}
