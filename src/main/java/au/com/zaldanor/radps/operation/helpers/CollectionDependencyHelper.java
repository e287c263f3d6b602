package au.com.zaldanor.radps.operation.helpers;

import au.com.zaldanor.radps.ViewerExceptionCode;
import au.com.zaldanor.radps.configuration.SettingsService;
import au.com.zaldanor.radps.model.Entity;
import au.com.zaldanor.radps.model.FilteredCollection;
import au.com.zaldanor.radps.model.factory.EntityFactory;
import au.com.zaldanor.radps.model.vo.CardTemplateDescriptor;
import au.com.zaldanor.radps.model.vo.CollectionDescriptor;
import au.com.zaldanor.radps.model.vo.EntityDescriptor;
import au.com.zaldanor.radps.model.vo.LayoutDescriptor;
import au.com.zaldanor.radps.model.vo.LinkDescriptor;
import au.com.zaldanor.radps.operation.VersionedEntityMimeTypes;
import au.com.zaldanor.radps.operation.exceptions.DistributionException;
import au.com.zaldanor.radps.utils.DatabaseUtils;
import au.com.zaldanor.radps.utils.EntityDeliveryServiceParser;
import au.com.zaldanor.radps.utils.EntityDeliveryServiceParserException;
import au.com.zaldanor.radps.utils.HttpUtils;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Brings in what a collection descriptor depends on before the collection is created or updated:
 * its layout with the layout's card templates, and the hiding of elements its content visibility
 * map marks as not visible.
 */
@Singleton
public class CollectionDependencyHelper {

    @Inject HttpUtils _httpUtils;
    @Inject SettingsService _settingsService;
    @Inject EntityFactory _entityFactory;
    @Inject EntityDeliveryServiceParser _parser;
    @Inject DatabaseUtils _databaseUtils;

    @Inject
    public CollectionDependencyHelper() {
    }

    /**
     * @param desc            the collection; its layout field is set when the layout is fetched
     * @param forceUpdate     fetch the layout even when this version of the collection is stored
     *                        already with its layout
     * @param noVisibilityMap true when desc has no content visibility map: all elements stay
     */
    public void updateDependencies(CollectionDescriptor desc, boolean forceUpdate, boolean noVisibilityMap) throws Exception {
        String layoutHref = desc.getHref("layout");
        if (layoutHref != null && (forceUpdate || !hasStoredLayout(desc))) {
            desc.layout = loadLayout(layoutHref);
        }

        if (!noVisibilityMap && desc.elements != null) {
            Map<String, Boolean> visibility = desc.contentVisibilityResponse.contentVisibilityMap;
            Iterator<EntityDescriptor> it = desc.elements.elements.iterator();
            while (it.hasNext()) {
                if (Boolean.FALSE.equals(visibility.get(it.next().entityName))) {
                    it.remove();
                    desc.elements.totalNumberOfItems--;
                }
            }
        }
    }

    /**
     * A collection first stored as an element of another collection's page has no layout yet.
     */
    private boolean hasStoredLayout(CollectionDescriptor desc) {
        FilteredCollection stored = _databaseUtils.getFilteredCollection(Entity.createId(desc));
        return stored != null && stored.getLayout() != null;
    }

    /**
     * Fetches the layout, then stores its card templates and the layout itself.
     */
    private LayoutDescriptor loadLayout(String href) throws Exception {
        Request request = _httpUtils.createRequestBuilder()
                .url(_settingsService.createDeliveryUrl(href))
                .build();
        request = _httpUtils.addMimeType(request, VersionedEntityMimeTypes.LAYOUT);

        Response response = _httpUtils.getHttpClient().newCall(request).execute();
        ResponseBody body = response.body();
        LayoutDescriptor layout;
        try {
            if (!response.isSuccessful() || !_httpUtils.isContentTypeValid(response, VersionedEntityMimeTypes.LAYOUT)) {
                throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Invalid layout response: " + response,
                        null, request.url(), response.code());
            }
            layout = _parser.parseLayout(body.byteStream());
        } catch (EntityDeliveryServiceParserException e) {
            throw new DistributionException(ViewerExceptionCode.PARSE_ERROR, "Unable to parse layout", e, request.url(), -1);
        } finally {
            if (body != null) {
                try {
                    body.close();
                } catch (IOException ignored) {
                }
            }
        }

        LinkDescriptor link = layout.links.get("cardTemplates");
        if (link != null) {
            for (CardTemplateDescriptor template : (List<CardTemplateDescriptor>) link.otherData.get("cardTemplates")) {
                _entityFactory.getOrCreateCardTemplate(template).persist();
            }
        }
        _entityFactory.getOrCreateEntity(layout).persist();
        return layout;
    }
}
