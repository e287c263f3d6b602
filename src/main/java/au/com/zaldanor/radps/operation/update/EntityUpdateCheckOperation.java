package au.com.zaldanor.radps.operation.update;

import au.com.zaldanor.radps.ViewerExceptionCode;
import au.com.zaldanor.radps.configuration.SettingsService;
import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.logging.LoggingService;
import au.com.zaldanor.radps.model.Entity;
import au.com.zaldanor.radps.model.factory.EntityFactory;
import au.com.zaldanor.radps.model.joins.UnversionedReference;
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
 * Checks the delivery service for a newer version of the entity an UnversionedReference points
 * at. The current version is fetched from its latest-version href; when the answer is another
 * version, that version is created, stored and set as the reference's latest. The current entity
 * itself is left unchanged.
 */
public class EntityUpdateCheckOperation<T extends Entity> extends Operation<OperationProgress> {

    @Inject HttpUtils _httpUtils;
    @Inject SettingsService _settingsService;
    @Inject EntityFactory _entityFactory;
    @Inject LoggingService _loggingService;
    @Inject VersionedEntityMimeTypes _versionedMimeTypes;

    protected final UnversionedReference<T> _reference;

    public EntityUpdateCheckOperation(UnversionedReference<T> reference) {
        super(true);
        _reference = reference;
    }

    @Override
    protected void doWork() throws Throwable {
        T current = _reference.getCurrent();
        EntityDescriptor desc = fetchDescriptor(current, getLatestVersionHref(current));

        if (desc == null) {
            return;
        }
        if (current.isSame(desc)) {
            DpsLog.d(DpsLogCategory.MODEL, "No update for %s", DpsLog.getName(current));
            onNoUpdate(current, desc);
            return;
        }

        // Dependencies come first, so a failure leaves the reference as it was.
        processDependencies(desc);
        T latest = (T) _entityFactory.getOrCreateEntity(desc);
        latest.persist();
        onUpdate(latest, desc);
        _reference.setLatest(latest);
        DpsLog.i(DpsLogCategory.MODEL, "Update found for %s", DpsLog.getName(latest));
    }

    /**
     * The unversioned href to ask for the newest version.
     */
    protected String getLatestVersionHref(T current) {
        return current.getLatestVersionHref();
    }

    /**
     * Runs before the new version is created.
     */
    protected void processDependencies(EntityDescriptor desc) throws Throwable {
        // nothing to do
    }

    /**
     * Runs after the new version is stored and before it becomes the reference's latest.
     */
    protected void onUpdate(T latest, EntityDescriptor desc) throws Throwable {
        // nothing to do
    }

    /**
     * Runs when the server still has the current version.
     */
    protected void onNoUpdate(T current, EntityDescriptor desc) throws Throwable {
        // nothing to do
    }

    /**
     * GETs the entity's JSON at href with the entity's versioned mime type and parses it with the
     * entity. An unsuccessful status or another content type sends an UpdateError client event and
     * throws DistributionException BAD_RESPONSE.
     */
    protected EntityDescriptor fetchDescriptor(T entity, String href) throws Throwable {
        String mimeType = _versionedMimeTypes.getMimeType(entity);
        Request request = _httpUtils.createRequestBuilder()
                .url(_settingsService.createDeliveryUrl(href))
                .build();
        request = _httpUtils.addMimeType(request, mimeType);

        Response response = _httpUtils.getHttpClient().newCall(request).execute();
        ResponseBody body = response.body();
        try {
            if (!response.isSuccessful() || !_httpUtils.isContentTypeValid(response, mimeType)) {
                String errorMessage = "Invalid EDS response: " + response.toString();

                LoggingService.ClientEventPayload clientEventPayload = new LoggingService.ClientEventPayload();
                clientEventPayload.httpStatusCode = Integer.toString(response.code());
                clientEventPayload.message = errorMessage;
                _loggingService.createLogBuilder()
                        .setEntityId(entity.getId())
                        .setClientEvent(LoggingService.ClientEvent.UpdateError)
                        .setClientEventErrorType(LoggingService.ClientEventErrorType.unexpectedResponse)
                        .setPayload(clientEventPayload)
                        .send();

                throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, errorMessage, null,
                        request.url(), response.code());
            }
            return entity.jsonToDescriptor(body.byteStream());
        } finally {
            if (body != null) {
                try {
                    body.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public String getThreadDescription() {
        return String.valueOf(_reference.getCurrent());
    }
}
