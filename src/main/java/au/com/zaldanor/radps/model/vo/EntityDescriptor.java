package au.com.zaldanor.radps.model.vo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields of a delivery service entity, as parsed from its JSON. Also the base of the collection,
 * article, layout and card template descriptors; publications and banners use it as it is.
 */
public class EntityDescriptor implements Serializable {
    /**
     * "publication", "collection", "article", "layout", "cardTemplate" or "banner".
     */
    public String entityType;
    public String entityName;
    /**
     * Unversioned id, the same for every version of the entity.
     */
    public String entityId;
    public String version;
    public String publicationId;
    /**
     * Sort value of the entity within the collection page it was listed in; null elsewhere.
     */
    public String sortValue;

    public String title;
    public List<String> productIds;
    /**
     * "free", "metered" or "protected".
     */
    public String accessState;
    public boolean isAd;
    public boolean hideFromBrowsePage;

    /**
     * Named links, e.g. "self" (versioned href), "latestVersion" (unversioned href), "thumbnail",
     * and the type's own links (see the delivery JSON).
     */
    public Map<String, LinkDescriptor> links = new HashMap<String, LinkDescriptor>();

    /**
     * The href of the named link, or null when there is no such link.
     */
    public String getHref(String linkName) {
        LinkDescriptor link = links.get(linkName);
        return link != null ? link.href : null;
    }
}
