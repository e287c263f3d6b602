/*
 * Downloads a fresh descriptor for an entity and applies it. doWork builds a request for the
 * entity's href and sends it. It rejects bad responses with a logged client event and a
 * DistributionException. Otherwise it parses the body and passes the descriptor to the
 * processDependencies hook. Finally it either updates the entity in place or creates a new entity
 * and repoints the unversioned reference to it. Subclasses override only processDependencies, and
 * an exception thrown there stops the refresh before anything is persisted.
 */
package au.com.zaldanor.radps.operation.refresh;

import au.com.zaldanor.radps.ViewerExceptionCode;
import au.com.zaldanor.radps.configuration.SettingsService;
import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.logging.LoggingService;
import au.com.zaldanor.radps.model.Collection;
import au.com.zaldanor.radps.model.Entity;
import au.com.zaldanor.radps.model.factory.EntityFactory;
import au.com.zaldanor.radps.model.joins.UnversionedReference;
import au.com.zaldanor.radps.model.vo.CollectionDescriptor;
import au.com.zaldanor.radps.model.vo.EntityDescriptor;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.OperationProgress;
import au.com.zaldanor.radps.operation.VersionedEntityMimeTypes;
import au.com.zaldanor.radps.operation.exceptions.DistributionException;
import au.com.zaldanor.radps.utils.HttpUtils;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import javax.inject.Inject;

/**
 * Refreshes the data for an Entity.
 * <p/>
 * Downloads a fresh descriptor from the server and then calls {@link Entity#updateWith} to
 * persist any changes.
 */
public class EntityRefreshOperation extends Operation<OperationProgress> {

    @Inject HttpUtils _httpUtils;
    @Inject SettingsService _settingsService;
    @Inject EntityFactory _entityFactory;
    @Inject LoggingService _loggingService;
    @Inject VersionedEntityMimeTypes _versionedMimeTypes;

    /**
     * The entity being refreshed. It supplies the hrefs and the id, parses the response, and
     * receives the update when the descriptor describes the same entity.
     */
    private final Entity<?> _entity;

    public EntityRefreshOperation(Entity<?> entity) {
        super(true);
        _entity = entity;
    }

    @Override
    protected void doWork() throws Throwable {

        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Started: %s", DpsLog.getName(_entity));

        String href = _entity.getSelfHref();
        String latestHref = _entity.getLatestVersionHref();
        // A collection that knows a newer version is fetched at that version's href. Other entity
        // types, and collections without a latest href, use their own self href.
        if ((_entity instanceof Collection) && (latestHref != null)) {
            href = latestHref;
        }

        String mimeType = _versionedMimeTypes.getMimeType(_entity);
        Request request = _httpUtils.createRequestBuilder()
                .url(_settingsService.createDeliveryUrl(href))
                .build();
        // The same mime type is checked again against the response's content type at the validity
        // check below.
        request = _httpUtils.addMimeType(request, mimeType);

        Response response = _httpUtils.getHttpClient().newCall(request).execute();
        ResponseBody body = response.body();

        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Response: %s", DpsLog.getName(_entity));
        try {
            // A 2xx response whose content type does not match still counts as a failure. Both
            // cases send an UpdateError event carrying the status code before throwing.
            if (!response.isSuccessful() || !_httpUtils.isContentTypeValid(response, mimeType)) {
                String errorMessage = "Invalid EDS response: " + response.toString();

                LoggingService.ClientEventPayload clientEventPayload = new LoggingService.ClientEventPayload();
                clientEventPayload.httpStatusCode = Integer.toString(response.code());
                clientEventPayload.message = errorMessage;
                _loggingService.createLogBuilder()
                        .setEntityId(_entity.getId())
                        .setClientEvent(LoggingService.ClientEvent.UpdateError)
                        .setClientEventErrorType(LoggingService.ClientEventErrorType.unexpectedResponse)
                        .setPayload(clientEventPayload)
                        .send();

                // The exception carries the request URL and the status code, so the caller sees
                // why the refresh failed. The finally block still closes the body.
                throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, errorMessage, null,
                        request.url(), response.code());
            }


            // When parsing yields null, the method skips the dependency, update and persist steps
            // and finishes normally.
            EntityDescriptor desc = _entity.jsonToDescriptor(body.byteStream());
            DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Done Parsing: %s", DpsLog.getName(_entity));

            if (desc != null) {
                // Runs before any update, so a subclass can enrich the descriptor or abort. For
                // example, a search with zero results throws here, leaving the stored entity
                // unchanged.
                processDependencies(desc);
                if (_entity.isSame(desc)) {
                    // The operation's key and the operation itself are passed along with the
                    // descriptor. false is the last argument. persist then writes the merged
                    // state.
                    _entity.updateWith(_key, this, desc, false);
                    _entity.persist();
                } else if (desc instanceof CollectionDescriptor && !_entityFactory.hasFilteredCollection((CollectionDescriptor) desc) || !_entityFactory.hasEntity(desc)) {
                    // The old entity is different to the newer version so get or create a new entity and store it in the database
                    Entity entity = _entityFactory.getOrCreateEntity(desc);
                    // This branch runs when the descriptor is a collection whose filtered
                    // collection is not yet known, or when the factory has no entity for it at
                    // all. For example, a collection descriptor whose filtered collection exists
                    // but whose entity is missing still creates one, because the || binds looser
                    // than the &&.
                    entity.persist();

                    UnversionedReference<Entity> reference;
                    // The reference lookup is done under the shared database lock, and only the
                    // query is inside the synchronized block.
                    synchronized (UnversionedReference.DATABASE_LOCK) {
                        reference = UnversionedReference.getDao().queryForId(_entity.getEntityId());
                    }
                    // When no unversioned reference exists for the old entity id, the new entity
                    // is still persisted, but nothing points to it as the latest version.
                    if(null != reference){
                        reference.setLatest(entity);
                    }
                }
            }
        } finally {
            // The body is closed on both the success and the failure paths. A close failure is
            // swallowed, so it cannot hide the original exception.
            if (body != null) {
                try {
                    body.close();
                } catch (IOException ignored) {
                }
            }
        }

        // This is reached only when no exception was thrown, so a missing "Refresh Done" log marks
        // a failed refresh.
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Done: %s", DpsLog.getName(_entity));
    }

    /**
     * Give subclasses the opportunity to process the model dependencies of the new descriptor.
     *
     * @param descriptor descriptor
     * @throws Throwable
     */
    protected void processDependencies(EntityDescriptor descriptor) throws Throwable {
        // nothing to do
    }

    @Override
    public String getThreadDescription() {
        // The thread label is the entity's string form.
        return _entity.toString();
    }

}
