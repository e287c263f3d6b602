package au.com.zaldanor.radps.model.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of a collection's elements, in sort order. Each element is the descriptor of an article
 * or a collection with its sortValue set.
 */
public class ElementsDescriptor implements Serializable {
    /**
     * Number of elements in the whole collection, not only in this page.
     */
    public int totalNumberOfItems;
    /**
     * Hrefs of the neighbouring pages, null at either end.
     */
    public String prevPageHref;
    public String nextPageHref;
    public List<EntityDescriptor> elements = new ArrayList<EntityDescriptor>();
}
