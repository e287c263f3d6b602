package au.com.zaldanor.radps.operation.collection;

import au.com.zaldanor.radps.collectionview.controller.LoadAtTarget;
import au.com.zaldanor.radps.model.Collection;
import au.com.zaldanor.radps.model.CollectionChunks;
import au.com.zaldanor.radps.model.PagedChunk;
import au.com.zaldanor.radps.model.vo.ElementsDescriptor;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.OperationProgress;
import au.com.zaldanor.radps.signal.collection.ISignalingPagedChunk;

/**
 * Loads the chunk of a collection's elements that a view opens at: the chunk holding the load
 * target (found locally, through the find-element page, the entity itself or the local cache), or
 * without a target the leading chunk, loading the collection's first page when there is none.
 * A loaded chunk that overlaps its neighbours is merged with them.
 */
public class CollectionLoadElementsOperation extends Operation<OperationProgress> {

    private final Collection _collection;
    private final LoadAtTarget _loadAtTarget;
    private volatile ISignalingPagedChunk _chunk;

    public CollectionLoadElementsOperation(Collection collection, LoadAtTarget loadAtTarget) {
        super(false);
        _collection = collection;
        _loadAtTarget = loadAtTarget;
    }

    @Override
    protected void doWork() throws Throwable {
        CollectionChunks chunks = _collection.getChunks();
        ISignalingPagedChunk chunk = null;

        // Targets of other load types give null here.
        if (_loadAtTarget != null) {
            chunk = chunks.loadAt(_loadAtTarget);
        }
        if (chunk == null) {
            chunk = chunks.getLeadingChunk();
        }
        if (chunk == null) {
            ElementsDescriptor firstPage = PagedChunk.loadAt(_collection.getContentElementsHref());
            if (firstPage != null) {
                chunk = chunks.createPagedChunk(firstPage);
            }
        }

        // A chunk without a sort value (taken from the local cache) has no place among the pages.
        if (chunk != null && !chunk.getElements().isEmpty() && chunk.getElements().getFirst().getSortValue() != null) {
            chunks.mergeChunkIfOverlapped(chunk, ISignalingPagedChunk.LoadMoreOption.INIT);
        }
        _chunk = chunk;
    }

    /**
     * The chunk loaded, once the operation has completed; null when there was nothing to load.
     */
    public ISignalingPagedChunk getChunk() {
        return _chunk;
    }

    @Override
    public String getThreadDescription() {
        return _collection.toString();
    }
}
