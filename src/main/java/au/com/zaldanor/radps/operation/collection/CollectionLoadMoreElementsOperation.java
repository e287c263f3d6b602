package au.com.zaldanor.radps.operation.collection;

import au.com.zaldanor.radps.model.CollectionChunks;
import au.com.zaldanor.radps.model.PagedChunk;
import au.com.zaldanor.radps.model.vo.ElementsDescriptor;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.OperationProgress;
import au.com.zaldanor.radps.signal.collection.ISignalingPagedChunk;

/**
 * Loads the page before (PREV) or after (NEXT) a chunk and merges it into the chunk where the two
 * overlap; INIT loads nothing and only merges the chunk with its neighbours on both sides. A chunk
 * with no page on that side is left as it is.
 */
public class CollectionLoadMoreElementsOperation extends Operation<OperationProgress> {

    private final ISignalingPagedChunk _chunk;
    private final ISignalingPagedChunk.LoadMoreOption _loadMoreOption;

    public CollectionLoadMoreElementsOperation(ISignalingPagedChunk chunk, ISignalingPagedChunk.LoadMoreOption loadMoreOption) {
        super(false);
        _chunk = chunk;
        _loadMoreOption = loadMoreOption;
    }

    @Override
    protected void doWork() throws Throwable {
        CollectionChunks chunks = _chunk.getCollection().getChunks();

        String href = null;
        if (ISignalingPagedChunk.LoadMoreOption.PREV == _loadMoreOption) {
            href = _chunk.getPrevPage();
        } else if (ISignalingPagedChunk.LoadMoreOption.NEXT == _loadMoreOption) {
            href = _chunk.getNextPage();
        }

        if (href != null) {
            ElementsDescriptor page = PagedChunk.loadAt(href);
            if (page == null) {
                return;
            }
            chunks.createPagedChunk(page);
        } else if (ISignalingPagedChunk.LoadMoreOption.INIT != _loadMoreOption || _chunk.getElements().isEmpty()
                || _chunk.getElements().getFirst().getSortValue() == null) {
            // A chunk without a sort value (taken from the local cache) has no place among the pages.
            return;
        }

        checkForInterruption();
        chunks.mergeChunkIfOverlapped(_chunk, _loadMoreOption);
    }

    @Override
    public String getThreadDescription() {
        return String.valueOf(_chunk);
    }
}
