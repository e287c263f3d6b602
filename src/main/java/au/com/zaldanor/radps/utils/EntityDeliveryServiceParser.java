/*
 * Turns delivery-service JSON into descriptor objects. Each public method reads the stream into a
 * tree and requires a JSON object at the top; toEntity then takes "_links" and "elements" out of
 * the node, lets Jackson bind the remaining fields to the descriptor class, and rebuilds those two
 * parts by hand through toLink and toElements. Those methods call toEntity again for nested card
 * templates and page elements, so nesting is parsed recursively. One ObjectMapper, built lazily
 * from the injected JsonFactory, serves every call. Shape and binding errors become
 * EntityDeliveryServiceParserException, while read errors from the stream pass through as
 * IOException.
 */
package au.com.zaldanor.radps.utils;

import au.com.zaldanor.radps.model.enums.EntityType;
import au.com.zaldanor.radps.model.vo.ArticleDescriptor;
import au.com.zaldanor.radps.model.vo.CardTemplateDescriptor;
import au.com.zaldanor.radps.model.vo.CollectionDescriptor;
import au.com.zaldanor.radps.model.vo.ElementsDescriptor;
import au.com.zaldanor.radps.model.vo.EntityDescriptor;
import au.com.zaldanor.radps.model.vo.LayoutDescriptor;
import au.com.zaldanor.radps.model.vo.LinkDescriptor;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Parses the delivery service's JSON into descriptors. Entity fields map one to one onto the
 * descriptor fields; "_links" become LinkDescriptors, a collection's "elements" an
 * ElementsDescriptor, and a layout's card templates CardTemplateDescriptors.
 */
@Singleton
public class EntityDeliveryServiceParser {

    /**
     * Injected into the field, so it must be set before the first parse: getMapper builds the
     * mapper from it.
     */
    @Inject
    JsonFactory _jsonFactory;

    /**
     * Null until first use; getMapper's synchronized guards its creation.
     */
    private ObjectMapper _mapper;

    @Inject
    public EntityDeliveryServiceParser() {
    }

    /**
     * Any entity; the descriptor class follows its entityType.
     */
    public EntityDescriptor parseEntity(InputStream in) throws IOException, EntityDeliveryServiceParserException {
        // With EntityDescriptor expected, any entityType passes the check, and an unknown one
        // binds as the base class.
        return toEntity(readObject(in), EntityDescriptor.class);
    }

    public CollectionDescriptor parseCollection(InputStream in) throws IOException, EntityDeliveryServiceParserException {
        // A node whose entityType names a class that is not a CollectionDescriptor is rejected in
        // toEntity.
        return toEntity(readObject(in), CollectionDescriptor.class);
    }

    public ArticleDescriptor parseArticle(InputStream in) throws IOException, EntityDeliveryServiceParserException {
        return toEntity(readObject(in), ArticleDescriptor.class);
    }

    public LayoutDescriptor parseLayout(InputStream in) throws IOException, EntityDeliveryServiceParserException {
        return toEntity(readObject(in), LayoutDescriptor.class);
    }

    public CardTemplateDescriptor parseCardTemplate(InputStream in) throws IOException, EntityDeliveryServiceParserException {
        return toEntity(readObject(in), CardTemplateDescriptor.class);
    }

    /**
     * One page of a collection's elements.
     */
    public ElementsDescriptor parseElements(InputStream in) throws IOException, EntityDeliveryServiceParserException {
        // The page object itself has no entityType check; each of its elements is checked in
        // toElements.
        return toElements(readObject(in));
    }

    /**
     * Synchronized so concurrent first calls build a single mapper. Unknown properties are
     * ignored, so a field with no matching descriptor member does not fail binding.
     */
    private synchronized ObjectMapper getMapper() {
        if (_mapper == null) {
            _mapper = new ObjectMapper(_jsonFactory);
            _mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        }
        return _mapper;
    }

    private JsonNode readTree(InputStream in) throws IOException, EntityDeliveryServiceParserException {
        try {
            return getMapper().readTree(in);
        } catch (JsonProcessingException e) {
            // Only JSON syntax and binding errors are wrapped; other IOExceptions from the stream
            // propagate unchanged.
            throw new EntityDeliveryServiceParserException("Malformed JSON", e);
        }
    }

    private ObjectNode readObject(InputStream in) throws IOException, EntityDeliveryServiceParserException {
        return asObject(readTree(in));
    }

    private static ObjectNode asObject(JsonNode node) throws EntityDeliveryServiceParserException {
        // A null node fails instanceof too, so a missing value raises the same error as a wrong
        // one.
        if (!(node instanceof ObjectNode)) {
            throw new EntityDeliveryServiceParserException("Expected a JSON object");
        }
        return (ObjectNode) node;
    }

    /**
     * Builds the descriptor class named by the node's entityType, which must be the expected class
     * or a subclass of it. Without an entityType the expected class is used.
     */
    private <T extends EntityDescriptor> T toEntity(ObjectNode node, Class<T> expected) throws EntityDeliveryServiceParserException {
        // path gives a missing node for an absent key, and textValue gives null for it or for a
        // non-string value, so both fall back to the expected class.
        String entityType = node.path("entityType").textValue();
        // With CollectionDescriptor expected, entityType "article" gives ArticleDescriptor and
        // fails the check below unless that class extends CollectionDescriptor; "banner" gives the
        // base EntityDescriptor, which passes only when EntityDescriptor is expected.
        Class<? extends EntityDescriptor> type = entityType == null ? expected : descriptorClass(entityType);
        if (!expected.isAssignableFrom(type)) {
            throw new EntityDeliveryServiceParserException("Expected " + expected.getSimpleName() + ", got entityType " + entityType);
        }

        // Both keys are taken out before binding so treeToValue never sees them; the caller's node
        // is changed by this.
        JsonNode links = node.remove("_links");
        JsonNode elements = node.remove("elements");
        T desc;
        try {
            // The cast cannot fail, because type was checked to be assignable to expected.
            desc = expected.cast(getMapper().treeToValue(node, type));
        } catch (JsonProcessingException e) {
            throw new EntityDeliveryServiceParserException("Unexpected " + type.getSimpleName() + " fields", e);
        }

        // An absent or JSON-null "_links" is skipped; any other non-object value, or a link whose
        // value is not an object, throws through asObject.
        if (links != null && !links.isNull()) {
            Iterator<Map.Entry<String, JsonNode>> it = asObject(links).fields();
            while (it.hasNext()) {
                Map.Entry<String, JsonNode> entry = it.next();
                desc.links.put(entry.getKey(), toLink(asObject(entry.getValue())));
            }
        }
        // "elements" on a node that is not a collection has already been removed and is dropped.
        if (desc instanceof CollectionDescriptor && elements != null && !elements.isNull()) {
            ((CollectionDescriptor) desc).elements = toElements(asObject(elements));
        }
        return desc;
    }

    /**
     * Matching is exact and case-sensitive; any other string, "banner" included, gives the base
     * EntityDescriptor.
     */
    private static Class<? extends EntityDescriptor> descriptorClass(String entityType) {
        if ("collection".equals(entityType)) {
            return CollectionDescriptor.class;
        } else if ("article".equals(entityType)) {
            return ArticleDescriptor.class;
        } else if ("layout".equals(entityType)) {
            return LayoutDescriptor.class;
        } else if ("cardTemplate".equals(entityType)) {
            return CardTemplateDescriptor.class;
        }
        return EntityDescriptor.class;
    }

    /**
     * "href" is the link; everything else goes to otherData as plain JSON values, except a
     * "cardTemplates" list, which becomes CardTemplateDescriptors.
     */
    private LinkDescriptor toLink(ObjectNode node) throws EntityDeliveryServiceParserException {
        LinkDescriptor link = new LinkDescriptor();
        Iterator<Map.Entry<String, JsonNode>> it = node.fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> entry = it.next();
            if ("href".equals(entry.getKey())) {
                // textValue leaves href null when the value is not a string.
                link.href = entry.getValue().textValue();
            } else if ("cardTemplates".equals(entry.getKey())) {
                List<CardTemplateDescriptor> templates = new ArrayList<CardTemplateDescriptor>();
                for (JsonNode template : entry.getValue()) {
                    // Each template must be an object whose entityType, if present, maps to
                    // CardTemplateDescriptor, or the whole link fails.
                    templates.add(toEntity(asObject(template), CardTemplateDescriptor.class));
                }
                link.otherData.put("cardTemplates", templates);
            } else {
                try {
                    // Binding to Object gives plain maps, lists, strings, numbers, booleans or
                    // null.
                    link.otherData.put(entry.getKey(), getMapper().treeToValue(entry.getValue(), Object.class));
                } catch (JsonProcessingException e) {
                    throw new EntityDeliveryServiceParserException("Unexpected link data", e);
                }
            }
        }
        return link;
    }

    /**
     * Each element must be a collection, an article or a banner.
     */
    private ElementsDescriptor toElements(ObjectNode node) throws EntityDeliveryServiceParserException {
        ElementsDescriptor desc = new ElementsDescriptor();
        // asInt gives 0 when the count is missing or not numeric.
        desc.totalNumberOfItems = node.path("totalNumberOfItems").asInt();
        // A missing href gives null for either page link.
        desc.prevPageHref = node.path("prevPageHref").textValue();
        desc.nextPageHref = node.path("nextPageHref").textValue();
        // A missing "elements" key iterates nothing, so the page gets an empty list.
        for (JsonNode element : node.path("elements")) {
            EntityDescriptor entity = toEntity(asObject(element), EntityDescriptor.class);
            // Banners have no descriptor subclass and parse as the base class, so they are
            // recognised by their entityType string instead.
            if (!(entity instanceof CollectionDescriptor) && !(entity instanceof ArticleDescriptor)
                    && EntityType.parse(entity.entityType) != EntityType.BANNER) {
                throw new EntityDeliveryServiceParserException("Unexpected element entityType " + entity.entityType);
            }
            // Elements are added in the order the JSON lists them.
            desc.elements.add(entity);
        }
        return desc;
    }
}
