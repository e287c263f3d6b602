package au.com.zaldanor.radps.signal.collection;

import au.com.zaldanor.radps.model.Collection;
import au.com.zaldanor.radps.model.joins.CollectionElement;

import java.util.LinkedList;
import java.util.List;

/**
 * One loaded page (chunk) of a collection's elements, in sort order, with the hrefs of the pages
 * before and after it. Its viewable elements are those that may be shown.
 */
public interface ISignalingPagedChunk
{
    /**
     * Which side of a chunk to load more elements on; INIT checks both sides of a new chunk.
     */
    enum LoadMoreOption
    {
        INIT,
        PREV,
        NEXT
    }

    Integer getId();

    Collection getCollection();

    /**
     * Href of the page before this chunk, or null when it starts the collection.
     */
    String getPrevPage();

    /**
     * Href of the page after this chunk, or null when it ends the collection.
     */
    String getNextPage();

    /**
     * The chunk's own element list; changing it changes the chunk.
     */
    LinkedList<CollectionElement> getElements();

    /**
     * A copy of the element list.
     */
    List<CollectionElement> getElementsClone();

    int currentViewableSize();

    /**
     * The viewable element at the index, or null when there is none.
     */
    CollectionElement getViewableElement(int index);
}
