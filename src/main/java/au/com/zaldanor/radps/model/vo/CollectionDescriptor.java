package au.com.zaldanor.radps.model.vo;

import java.io.Serializable;
import java.util.Map;

/**
 * A collection (view) from the delivery service. Its links are "findElement" (a template with
 * {entityType} and {entityName}), "contentElements" (first page), "layout" and "background".
 */
public class CollectionDescriptor extends EntityDescriptor {
    /**
     * The first page of elements.
     */
    public ElementsDescriptor elements;
    public ContentVisibilityResponse contentVisibilityResponse;
    /**
     * "browsePage" or "content".
     */
    public String openTo;
    public boolean isSearch;
    public String searchKeyword;
    /**
     * Not in the JSON: set by CollectionDependencyHelper from the "layout" link.
     */
    public LayoutDescriptor layout;

    /**
     * Which elements may be shown, keyed by entity name.
     */
    public static class ContentVisibilityResponse implements Serializable {
        public Map<String, Boolean> contentVisibilityMap;
    }
}
