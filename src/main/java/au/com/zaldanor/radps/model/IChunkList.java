package au.com.zaldanor.radps.model;

import au.com.zaldanor.radps.collectionview.controller.LoadAtTarget;
import au.com.zaldanor.radps.signal.PropertyChange;
import au.com.zaldanor.radps.signal.Signal;
import au.com.zaldanor.radps.signal.collection.ISignalingPagedChunk;

import java.util.List;

/**
 * The loaded pages (chunks) of one collection, kept in sort order, with signals for chunks
 * added, removed and merged.
 */
public interface IChunkList
{
    Collection getCollection();

    /**
     * A copy of the chunk list, in sort order.
     */
    List<ISignalingPagedChunk> getChunks();

    /**
     * The first chunk with no previous page, or null.
     */
    ISignalingPagedChunk getLeadingChunk();

    /**
     * Loads (or finds) the chunk holding the target, by the target's load strategy.
     */
    ISignalingPagedChunk loadAt(LoadAtTarget loadAtTarget) throws Throwable;

    /**
     * Merges the chunk with its neighbour(s) when their sort values overlap.
     */
    void mergeChunkIfOverlapped(ISignalingPagedChunk chunk, ISignalingPagedChunk.LoadMoreOption option);

    Signal<PropertyChange<IChunkList>> getChunkMergedSignal();

    Signal<ISignalingPagedChunk> getChunkAddedSignal();

    Signal<ISignalingPagedChunk> getChunkRemovedSignal();
}
