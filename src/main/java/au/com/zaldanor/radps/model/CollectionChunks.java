/*
 * Keeps the list of paged chunks for one collection, ordered by each chunk's first sort value. The
 * chunks persisted for the collection are loaded lazily on first access, and new chunks come from
 * the delivery service or from the local cache. getChunks, getLeadingChunk, findChunk and
 * addChunkSorted reach the list through getChunksInternal while holding _chunksLock. After a chunk
 * is loaded or extended, mergeChunkIfOverlapped checks its neighbours and stitches any overlapping
 * one into it, updating storage and firing the merged and removed signals. Only the collection id
 * is serialized; everything else is rebuilt after reading.
 */
package au.com.zaldanor.radps.model;

import au.com.zaldanor.radps.ViewerExceptionCode;
import au.com.zaldanor.radps.collectionview.controller.LoadAt;
import au.com.zaldanor.radps.collectionview.controller.LoadAtTarget;
import au.com.zaldanor.radps.configuration.SettingsService;
import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.model.enums.EntityType;
import au.com.zaldanor.radps.model.factory.EntityFactory;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.model.vo.ArticleDescriptor;
import au.com.zaldanor.radps.model.vo.CollectionDescriptor;
import au.com.zaldanor.radps.model.vo.ElementsDescriptor;
import au.com.zaldanor.radps.model.vo.EntityDescriptor;
import au.com.zaldanor.radps.operation.exceptions.DistributionException;
import au.com.zaldanor.radps.operation.helpers.CollectionDependencyHelper;
import au.com.zaldanor.radps.signal.PropertyChange;
import au.com.zaldanor.radps.signal.Signal;
import au.com.zaldanor.radps.signal.SignalFactory;
import au.com.zaldanor.radps.signal.collection.ISignalingPagedChunk;
import au.com.zaldanor.radps.utils.DatabaseUtils;
import au.com.zaldanor.radps.utils.EntityDeliveryServiceParser;
import au.com.zaldanor.radps.utils.EntityDeliveryServiceParserException;
import au.com.zaldanor.radps.utils.ExceptionUtils;
import au.com.zaldanor.radps.utils.HttpUtils;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Serialized through the custom writeObject and readObject below, which write only a version and
 * the collection id.
 */
public class CollectionChunks implements IChunkList, Serializable
{
    private static final long serialVersionUID = 1;

    /**
     * _collection is null after deserialization. In that case getCollection reloads it by
     * _collectionId.
     */
    private String _collectionId = null;
    private Collection _collection = null;

    // The actual backing store for chunks.

    private LinkedList<ISignalingPagedChunk> _chunks = new LinkedList<ISignalingPagedChunk>();

    // Has chunk list been loaded.

    private AtomicBoolean _hasLoadedChunks = new AtomicBoolean(false);

    // Lock for working with chunk array

    private Object _chunksLock = new Object();

    // Signals

    private SignalFactory.SignalImpl<PropertyChange<IChunkList>> _chunkMergedSignal = _signalFactory.createSignal();
    private SignalFactory.SignalImpl<ISignalingPagedChunk> _chunkAddedSignal = _signalFactory.createSignal();
    private SignalFactory.SignalImpl<ISignalingPagedChunk> _chunkRemovedSignal = _signalFactory.createSignal();

    /**
     * These are set by members injection after the constructor returns, so the constructor cannot
     * use them. The chunk-building and merge paths need them already set.
     */
    @Inject DatabaseUtils _databaseUtils;
    @Inject EntityFactory _entityFactory;
    @Inject ExceptionUtils _exceptionUtils;
    @Inject CollectionDependencyHelper _helper;

    /**
     * These must be set by static injection before any instance is built or read back. The signal
     * field initializers and readObject both call _signalFactory.createSignal().
     */
    @Inject static SignalFactory _signalFactory;
    @Inject static HttpUtils _httpUtils;
    @Inject static SettingsService _settingsService;
    @Inject static EntityDeliveryServiceParser _entityParser;

    // CONSTRUCTION

    public CollectionChunks(Collection collection)
    {
        // collection must not be null. Its id is kept so the collection can be reloaded later
        // while _collection is null.
        _collection = collection;
        _collectionId = collection.getId();
    }

    /**
     * addChunkSorted reads the new chunk's first element whenever the list is non-empty, so the
     * descriptor must yield at least one element. A private overload with the same name takes an
     * EntityDescriptor and builds a one-element chunk instead.
     */
    public PagedChunk createPagedChunk(ElementsDescriptor desc)
    {
        // Create and Add chunks (in order)
        PagedChunk chunk = _entityFactory.createSignalingChunk(this, desc);
        addChunkSorted(chunk);

        return chunk;
    }

    /**
     * Same as the descriptor overload, but for elements already in hand. The same non-empty rule
     * applies.
     */
    public PagedChunk createPagedChunk(List<CollectionElement> elements)
    {
        // Create and Add chunks (in order)
        PagedChunk chunk = _entityFactory.createSignalingChunk(this, elements);
        addChunkSorted(chunk);

        return chunk;
    }

    // PRIVATE

    private LinkedList<ISignalingPagedChunk> getChunksInternal()
    {
        // The lock order inside is _hasLoadedChunks, then Collection.DATABASE_LOCK, then
        // PagedChunk.DATABASE_LOCK. getCollection takes Collection.DATABASE_LOCK again, which is
        // allowed because the monitor is reentrant.
        synchronized (_hasLoadedChunks)
        {
            // getAndSet flips the flag before loading. The addChunkSorted calls made during the
            // load come back here, see true, and do not recurse. It also means a load that fails
            // with SQLException is never retried for this instance.
            if (!_hasLoadedChunks.getAndSet(true))
            {
                // Load the persisted chunks of this collection once

                synchronized (Collection.DATABASE_LOCK)
                {
                    synchronized (PagedChunk.DATABASE_LOCK)
                    {
                        try
                        {
                            // The query returns rows ordered by id ascending. Each row then goes
                            // through addChunkSorted, so the order of _chunks follows the first
                            // sort values, not the ids.
                            List<PagedChunk> chunks = PagedChunk.getDao().queryBuilder().orderBy("id", true).where().eq("collectionId", getCollection()).query();

                            if (chunks != null)
                            {
                                for (PagedChunk chunk : chunks)
                                    addChunkSorted(chunk);
                            }
                        }
                        catch (SQLException e)
                        {
                            DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load CollectionChunk for Collection: " + _collectionId);
                        }
                    }
                }
            }
        }

        // Return result
        return _chunks;
    }

    // PUBLIC

    @Override
    public List<ISignalingPagedChunk> getChunks()
    {
        // _chunksLock before _hasLoadedChunks, the order every other path takes.
        synchronized (_chunksLock)
        {
            // A copy is returned so callers can iterate without holding the lock. Changes to the
            // copy never reach _chunks.
            LinkedList<ISignalingPagedChunk> chunks = getChunksInternal();
            return new ArrayList<>(chunks);
        }
    }

    /**
     * Returns the first chunk that has no previous page, or null.
     */
    @Override
    public ISignalingPagedChunk getLeadingChunk()
    {
        synchronized (_chunksLock)
        {
            for (ISignalingPagedChunk chunk : getChunksInternal())
            {
                if (chunk.getPrevPage() == null)
                    return chunk;
            }
        }
        return null;
    }

    public Collection getCollection()
    {
        // Lazy reload by id. On SQLException the error is logged, null is returned, and the next
        // call tries again.
        if (_collection == null)
        {
            synchronized (Collection.DATABASE_LOCK)
            {
                try
                {
                    _collection = Collection.getDao().queryForId(_collectionId);
                }
                catch (SQLException e)
                {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load Collection: " + _collectionId);
                }
            }
        }

        return _collection;
    }

    /**************************************************************************************
     * Loads a chunk containing the given target, using the load strategy of the target.
     * Returns an existing chunk if one already holds the element, or null if nothing was loaded.
     */
    @Override
    public ISignalingPagedChunk loadAt(final LoadAtTarget loadAtTarget) throws Throwable
    {
        ISignalingPagedChunk chunk = null;

        // Only these three load types are handled. Any other type falls through and returns null.
        if (LoadAt.Type.LOAD_VIA_FIND_ELEMENT == loadAtTarget.type)
        {
            // First check if we already have the element that they want to load at
            chunk = findChunk(loadAtTarget.target);

            // The element is not held locally, so the server is asked through the collection's
            // find-element URL template. A collection without that template is a caller error.
            if (chunk == null)
            {
                String findElementTemplate = getCollection().getFindElementHref();

                if (findElementTemplate == null)
                {
                    throw new IllegalArgumentException("findElementHref is not provided in Collection " + _collectionId);
                }

                // expandTemplates substitutes these two variables into the template taken from the
                // collection.
                Map<String, String> vars = new HashMap<String, String>();
                vars.put("entityType", loadAtTarget.target.type.name);
                vars.put("entityName", loadAtTarget.target.name);

                String findElementPath = _httpUtils.expandTemplates(findElementTemplate, vars);
                // A null descriptor leaves chunk null, so the caller gets null back.
                ElementsDescriptor elementsDescriptor = PagedChunk.loadAt(findElementPath);

                if (elementsDescriptor != null)
                    chunk = createPagedChunk(elementsDescriptor);
            }
        }
        else if (LoadAt.Type.LOAD_VIA_GET_ENTITY == loadAtTarget.type)
        {
            // The path is built from the parsed entity type, the target name and the configured
            // segment name. getEntity may throw DistributionException on a failed request.
            EntityType type = EntityType.parse(loadAtTarget.target.type.name);
            String entityPath = _httpUtils.createGetEntityHref(type,
                    loadAtTarget.target.name, _settingsService.getSegmentName());
            EntityDescriptor entityDescriptor = getEntity(entityPath, loadAtTarget);

            if (entityDescriptor != null)
                chunk = createPagedChunk(entityDescriptor);
        }
        else if (LoadAt.Type.LOAD_VIA_LOCAL_CACHE == loadAtTarget.type)
        {
            // This throws DistributionException NOT_FOUND when nothing with the target's name is
            // cached.
            chunk = loadFromLocalCache(loadAtTarget);
        }

        return chunk;
    }

    /**
     * Finds chunk's neighbours in _chunks and merges any that overlap it. INIT checks both sides,
     * PREV only the previous chunk and NEXT only the next one. chunk must have at least one
     * element, since its first and last sort values are read. Both merge calls run while this
     * method holds _chunksLock.
     */
    @Override
    public void mergeChunkIfOverlapped(final ISignalingPagedChunk chunk, final ISignalingPagedChunk.LoadMoreOption option)
    {
        ISignalingPagedChunk previousChunk = null;
        ISignalingPagedChunk nextChunk = null;
        ISignalingPagedChunk currentChunk = null;

        synchronized (_chunksLock)
        {
            // Find the index of the current chunk

            boolean chunkFound = false;
            // The walk matches by identity (==). It keeps the chunk before the match as
            // previousChunk and takes the one after it as nextChunk.
            ListIterator<ISignalingPagedChunk> it = _chunks.listIterator();

            while (it.hasNext())
            {
                previousChunk = currentChunk;
                currentChunk = it.next();

                if (currentChunk == chunk)
                {
                    chunkFound = true;

                    if (it.hasNext())
                        nextChunk = it.next();
                    else
                        nextChunk = null;

                    break;
                }
            }

            // Retrieve previous and next chunk

            if (ISignalingPagedChunk.LoadMoreOption.INIT == option)
            {
                // A chunk already in the list is taken out and re-inserted where its current first
                // sort value belongs. The scan below then finds its new neighbours.
                if(chunkFound)
                {
                    _chunks.remove(chunk);

                    // Add chunk sorted
                    addChunkSorted(chunk);

                    // Reset iterator
                    it = _chunks.listIterator();

                    // Find prev and next chunk again, since addChunkSorted can change the ordering.

                    currentChunk = null;
                    while (it.hasNext())
                    {
                        previousChunk = currentChunk;
                        currentChunk = it.next();

                        if (currentChunk == chunk)
                        {
                            if (it.hasNext())
                                nextChunk = it.next();
                            else
                                nextChunk = null;

                            break;
                        }
                    }
                }
                else
                {
                    // If chunk is not found, the next chunk is the first one that sorts after it.

                    String firstSortValueInNewChunk = chunk.getElements().getFirst().getSortValue();
                    String firstSortValueInCurrentChunk = null;

                    // previous is the last chunk that does not sort after it.
                    previousChunk = null;
                    // Example: with first sort values [b,f,k] and a new chunk starting at g, b and
                    // f do not sort after g and k does. So previousChunk is the f chunk and
                    // nextChunk is the k chunk. If no chunk sorts after it, nextChunk stays null.
                    it = _chunks.listIterator();
                    while (it.hasNext())
                    {
                        currentChunk = it.next();
                        firstSortValueInCurrentChunk = currentChunk.getElements().getFirst().getSortValue();

                        if (firstSortValueInCurrentChunk.compareTo(firstSortValueInNewChunk) > 0)
                        {
                            nextChunk = currentChunk;
                            break;
                        }
                        previousChunk = currentChunk;
                    }
                }
            }

            // Check prev chunk

            if (previousChunk != null && (ISignalingPagedChunk.LoadMoreOption.PREV == option || ISignalingPagedChunk.LoadMoreOption.INIT == option))
            {
                String lastSortValueInPrevChunk = previousChunk.getElements().getLast().getSortValue();
                String firstSortValueInCurrentChunk = chunk.getElements().getFirst().getSortValue();

                // Overlap means the previous chunk ends at or after the point where this one
                // starts. Example: previous [a,c,e] and chunk [d,e,g] give e >= d, so they merge.
                // Sort values compare as strings, so "10" sorts before "9".
                if (lastSortValueInPrevChunk != null && lastSortValueInPrevChunk.compareTo(firstSortValueInCurrentChunk) >= 0)
                {
                    // Previous chunk overlaps the current one
                    mergePreviousChunkIntoNextChunk(previousChunk, chunk);
                }
            }

            // Check next chunk

            if (nextChunk != null && (ISignalingPagedChunk.LoadMoreOption.NEXT == option || ISignalingPagedChunk.LoadMoreOption.INIT == option))
            {
                String firstSortValueInNextChunk = nextChunk.getElements().getFirst().getSortValue();
                String lastSortValueInCurrentChunk = chunk.getElements().getLast().getSortValue();

                // This is the mirror test: the next chunk starts at or before the point where this
                // one ends. Example: chunk [a,c,f,h] and next [f,h,k] give f <= h, so they merge.
                if (firstSortValueInNextChunk != null && firstSortValueInNextChunk.compareTo(lastSortValueInCurrentChunk) <= 0)
                {
                    // Next chunk overlaps the current one
                    mergeNextChunkIntoPreviousChunk(nextChunk, chunk);
                }
            }
        }
    }

    /**
     * Keeps nextChunk and folds previousChunk into it. The elements of nextChunk up to and
     * including the one whose sort value equals previousChunk's last are dropped and unpersisted.
     * All of previousChunk's elements are then put in front. Example: previous [a,c,e] and next
     * [d,e,g] give [a,c,e,g]. If no equal value exists, e.g. previous ends at e and next is [d,f],
     * nothing changes.
     */
    private void mergePreviousChunkIntoNextChunk(ISignalingPagedChunk previousChunk, ISignalingPagedChunk nextChunk)
    {
        DpsLog.d(DpsLogCategory.CHUNKS, "mergePreviousChunkIntoNextChunk - previousChunk:%s, nextChunk:%s", previousChunk, nextChunk);

        synchronized (_chunksLock)
        {
            // Stitch point - last element of previous chunk

            boolean stitchElementFound = false;
            String sortValueToMatch = previousChunk.getElements().getLast().getSortValue();
            LinkedList<CollectionElement> nextElementList = nextChunk.getElements();

            // Matching sort value in the next chunk

            ListIterator<CollectionElement> nextElementsIt = nextElementList.listIterator();
            while (nextElementsIt.hasNext())
            {
                CollectionElement element = nextElementsIt.next();

                if (element.getSortValue().compareTo(sortValueToMatch) == 0)
                {
                    stitchElementFound = true;
                    break;
                }
            }

            // Unpersist the matching element and the elements before it

            if (!stitchElementFound)
                return;

            List<CollectionElement> overlappedElementList = new ArrayList<CollectionElement>();
            // The cursor sits just after the match, so walking backwards removes the match and
            // everything before it (d and e in the example). They are collected in reverse order.
            while (nextElementsIt.hasPrevious())
            {
                CollectionElement element = nextElementsIt.previous();
                overlappedElementList.add(element);
                nextElementsIt.remove();
            }

            _databaseUtils.unPersistCollectionElementsInBatch(overlappedElementList);

            // Merge elements of previous chunk into next chunk

            LinkedList<CollectionElement> previousElementList = previousChunk.getElements();

            // Descending iteration with addFirst keeps previousChunk's element order at the head
            // of the list.
            Iterator<CollectionElement> prevElementsIt = previousElementList.descendingIterator();
            while (prevElementsIt.hasNext())
            {
                CollectionElement element = prevElementsIt.next();
                nextElementList.addFirst(element);
            }

            // Update indexes for elements in next chunk

            int index = 0;
            // Indexes are rebuilt from 0, and every element, moved ones included, is re-pointed to
            // nextChunk's id. The casts below require both chunks to be PagedChunk.
            for (CollectionElement element : nextElementList)
            {
                element.setChunkId(nextChunk.getId());
                element.setIndex(index);
                index++;
            }

            // Refresh the viewable elements of the next chunk
            ((PagedChunk) nextChunk).updateViewableElementsList();

            // Update next chunk
            ((PagedChunk) nextChunk).setPrevPage(previousChunk.getPrevPage());

            // Save the chunk, whose prev page link changed, and its elements to storage

            persistMergedChunk(nextChunk);
        }

        // Unpersist the merged chunk

        _chunkMergedSignal.dispatch(new PropertyChange<>(this, "chunkMerge", previousChunk, nextChunk, this));
        // Merged-signal listeners run before this line, so they still find previousChunk in the
        // list. The removed signal then fires from removeChunk, and only after that is
        // previousChunk deleted from storage. A failed delete is logged and the chunk stays out of
        // the list.
        removeChunk(previousChunk);

        try
        {
            ((PagedChunk)previousChunk).unpersist();
        }
        catch (SQLException e)
        {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to unpersist chunk %d", previousChunk.getId());
        }
    }

    /**
     * Keeps previousChunk and appends nextChunk to it. The elements of previousChunk from the one
     * whose sort value equals nextChunk's first onward are dropped and unpersisted. All of
     * nextChunk's elements are then appended. Example: previous [a,c,f,h] and next [f,h,k] give
     * [a,c,f,h,k]. With no equal value, nothing changes.
     */
    private void mergeNextChunkIntoPreviousChunk(ISignalingPagedChunk nextChunk, ISignalingPagedChunk previousChunk)
    {
        DpsLog.d(DpsLogCategory.CHUNKS, "mergeNextChunkIntoPreviousChunk - nextChunk:%s, previousChunk:%s", nextChunk, previousChunk);
        synchronized (_chunksLock)
        {
            // Stitch point - first element of next chunk

            boolean stitchElementFound = false;
            String sortValueToMatch = nextChunk.getElements().getFirst().getSortValue();
            LinkedList<CollectionElement> prevElementList = previousChunk.getElements();

            // Matching sort value in the previous chunk

            ListIterator<CollectionElement> prevElementsIt = prevElementList.listIterator();
            while (prevElementsIt.hasNext())
            {
                CollectionElement element = prevElementsIt.next();

                if (element.getSortValue().compareTo(sortValueToMatch) == 0)
                {
                    stitchElementFound = true;
                    break;
                }
            }

            // Unpersist the matching element and the elements after it

            if (!stitchElementFound)
                return;

            List<CollectionElement> overlappedElementList = new ArrayList<CollectionElement>();

            // Step back so the matching element is removed too

            prevElementsIt.previous();

            // Removes the match and everything after it (f and h in the example).
            while (prevElementsIt.hasNext())
            {
                CollectionElement element = prevElementsIt.next();
                overlappedElementList.add(element);
                prevElementsIt.remove();
            }

            _databaseUtils.unPersistCollectionElementsInBatch(overlappedElementList);

            // Merge elements of next chunk into previous chunk

            LinkedList<CollectionElement> nextElementsList = nextChunk.getElements();

            // Forward iteration with addLast keeps nextChunk's element order at the tail.
            Iterator<CollectionElement> nextElementsIt = nextElementsList.iterator();
            while (nextElementsIt.hasNext())
            {
                CollectionElement element = nextElementsIt.next();
                prevElementList.addLast(element);
            }

            // Update indexes for elements in previous chunk

            int index = 0;
            // Same reindexing as the other merge: indexes count up from 0 and every element is
            // re-pointed to previousChunk's id.
            for (CollectionElement element : prevElementList)
            {
                element.setChunkId(previousChunk.getId());
                element.setIndex(index);
                index++;
            }

            // Refresh the viewable elements of the previous chunk
            ((PagedChunk) previousChunk).updateViewableElementsList();

            // Update previous chunk
            ((PagedChunk) previousChunk).setNextPage(nextChunk.getNextPage());

            // Save the chunk, whose next page link changed, and its elements to storage

            persistMergedChunk(previousChunk);
        }

        // Unpersist chunk

        _chunkMergedSignal.dispatch(new PropertyChange<>(this, "chunkMerge", nextChunk, previousChunk, this));
        // The same order applies as in the other merge: signal, then removal from the list, then
        // deletion from storage.
        removeChunk(nextChunk);

        try
        {
            ((PagedChunk)nextChunk).unpersist();
        }
        catch (SQLException e)
        {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to unpersist chunk %d", nextChunk.getId());
        }
    }

    /**
     * A failure is only logged, like the other storage failures of a merge.
     */
    private void persistMergedChunk(ISignalingPagedChunk chunk)
    {
        try
        {
            ((PagedChunk) chunk).persist();
        }
        catch (SQLException e)
        {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist chunk %d", chunk.getId());
        }
    }

    /**
     * Not synchronized itself. Its only callers are the two merge methods, which are reached only
     * from mergeChunkIfOverlapped while it holds _chunksLock. The removed signal fires after the
     * list no longer contains the chunk.
     */
    private void removeChunk(ISignalingPagedChunk chunk)
    {
        _chunks.remove(chunk);
        _chunkRemovedSignal.dispatch(chunk);
    }

    /**
     * readObject replaces all three signals, so listeners attached before serialization are not
     * carried over.
     */
    @Override
    public Signal<PropertyChange<IChunkList>> getChunkMergedSignal()
    {
        return _chunkMergedSignal;
    }

    @Override
    public Signal<ISignalingPagedChunk> getChunkAddedSignal()
    {
        return _chunkAddedSignal;
    }

    @Override
    public Signal<ISignalingPagedChunk> getChunkRemovedSignal()
    {
        return _chunkRemovedSignal;
    }

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        // version
        out.writeLong(serialVersionUID);
        // Only the id is written. Chunks and the collection are loaded again from the database
        // after reading.
        out.writeObject(_collectionId);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        // version
        in.readLong();

        // The version long before this is read and ignored. The id must follow it, as writeObject
        // writes them.
        _collectionId = (String)in.readObject();

        // Init all the other default state here - _chunks etc, etc

        _chunks = new LinkedList<ISignalingPagedChunk>();
        // Field initializers do not run during deserialization, so each runtime field is rebuilt
        // here. With the flag false, the first access reloads the chunks, and _collection stays
        // null until getCollection fetches it.
        _hasLoadedChunks = new AtomicBoolean(false);
        _chunksLock = new Object();

        _chunkMergedSignal = _signalFactory.createSignal();
        _chunkAddedSignal = _signalFactory.createSignal();
        _chunkRemovedSignal = _signalFactory.createSignal();
    }

    /**
     * Inserts before the first chunk whose first sort value is strictly greater, or at the end if
     * there is none. Example: with first values [b,f], a chunk starting at "d" goes to index 1. An
     * equal first value is treated as already present and is not inserted. A chunk whose first
     * sort value is null (loaded from the local cache) is added at the end. newChunk must not be
     * empty.
     */
    private void addChunkSorted(ISignalingPagedChunk newChunk)
    {
        synchronized (_chunksLock)
        {
            // Chunk is already added
            if (getChunksInternal().contains(newChunk))
                return;

            // Chunk sort
            if (!getChunksInternal().isEmpty())
            {
                // i counts every chunk passed over, so when no later chunk is found it holds the
                // insert position.
                int i = 0;
                boolean added = false;
                String newSortValue = newChunk.getElements().getFirst().getSortValue();
                for (ISignalingPagedChunk chunk : getChunksInternal())
                {
                    LinkedList<CollectionElement> elements = chunk.getElements();

                    // Empty chunks and chunks without a sort value are passed over, but still
                    // count for the insert index.
                    if (elements.isEmpty() || elements.getFirst().getSortValue() == null)
                    {
                        i++;
                        continue;
                    }

                    String currentSortValue = elements.getFirst().getSortValue();

                    // compare the two strings; a new chunk without a sort value goes to the end
                    int val = newSortValue == null ? -1 : currentSortValue.compareTo(newSortValue);

                    // With a null newSortValue, val is -1 for every chunk, so the loop runs to the
                    // end and the chunk is appended.
                    if (val > 0)
                    {
                        DpsLog.d(DpsLogCategory.CHUNKS, "Adding chunk at chunk index %d. %s", i, newChunk);
                        getChunksInternal().add(i, newChunk);
                        added = true;
                        break;
                    }
                    else if (val < 0)
                    {
                        i++;
                    }
                    else // val == 0
                    {
                        // Chunk is already added
                        DpsLog.w(DpsLogCategory.CHUNKS, "Chunk is already added. %s", newChunk);
                        // On an equal first sort value, added is set only to skip the append
                        // below. The added signal further down is still dispatched.
                        added = true;
                        break;
                    }
                }

                if (!added)
                {
                    DpsLog.d(DpsLogCategory.CHUNKS, "Adding chunk to the end of the chunk list. %s", newChunk);
                    // i equals the list size here, so this appends.
                    getChunksInternal().add(i, newChunk);
                }
            }
            else
            {
                DpsLog.d(DpsLogCategory.CHUNKS, "Internal chunks are empty. Adding chunk %s", newChunk);
                getChunksInternal().add(newChunk);
            }

            // The added signal is dispatched while _chunksLock is still held.
            _chunkAddedSignal.dispatch(newChunk);
        }
    }

    /**
     * Linear search through every element of every chunk, in list order, matching by exact name.
     * ARTICLE targets match Article content and VIEW targets match Collection content. Any other
     * target type never matches and yields null.
     */
    private ISignalingPagedChunk findChunk(final LoadAt.Target target)
    {
        synchronized (_chunksLock)
        {
            // Iterates elements of each chunk in the collection and returns the first chunk with an element of the target name
            for (ISignalingPagedChunk chunkToIterate : getChunksInternal())
            {
                LinkedList<CollectionElement> list = chunkToIterate.getElements();

                for (CollectionElement element : list)
                {
                    ContentElement<?> content = element.getContentElement();

                    if (target.type == LoadAt.TargetType.ARTICLE && content instanceof Article)
                    {
                        if (content.getName() != null && content.getName().equals(target.name))
                        {
                            return chunkToIterate;
                        }
                    }
                    else if (target.type == LoadAt.TargetType.VIEW && content instanceof Collection)
                    {
                        if (content.getName() != null && content.getName().equals(target.name))
                        {
                            return chunkToIterate;
                        }
                    }
                }
            }

            return null;
        }
    }

    /**
     * Fetches one entity and parses it as a collection or an article, depending on the target's
     * class. Any other target class returns null. HTTP 404 becomes NOT_FOUND and any other failing
     * status BAD_RESPONSE. A parser error becomes PARSE_ERROR with code -1, and an IOException
     * goes through convertIOException.
     */
    private EntityDescriptor getEntity(String entityPath, LoadAtTarget entityTarget) throws Throwable
    {
        // Request the entity from the delivery service
        EntityDescriptor entityDesc = null;
        Request request = null;

        ResponseBody body = null;

        try
        {
            DpsLog.d(DpsLogCategory.CHUNKS, "Loading via GetEntity around element \"%s\"", entityPath);

            // Make the GetEntity request
            Request.Builder requestBuilder = _httpUtils.createRequestBuilder();
            request = requestBuilder
                    .url(_settingsService.createDeliveryUrl(entityPath))
                    .build();

            // execute() blocks the calling thread until the response arrives.
            Response response = _httpUtils.getHttpClient().newCall(request).execute();

            body = response.body();

            if (response.isSuccessful())
            {
                if (entityTarget.target instanceof LoadAt.CollectionTarget)
                {
                    entityDesc = _entityParser.parseCollection(body.byteStream());
                }
                else if (entityTarget.target instanceof LoadAt.ArticleTarget)
                {
                    entityDesc = _entityParser.parseArticle(body.byteStream());
                }
            }
            else
            {
                if (response.code() == HttpURLConnection.HTTP_NOT_FOUND)
                    throw new DistributionException(ViewerExceptionCode.NOT_FOUND, "Http request failed", new IOException(), request.url(), response.code());
                else
                    throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Http request failed", new IOException(), request.url(), response.code());
            }
        }
        catch (EntityDeliveryServiceParserException e)
        {
            throw new DistributionException(ViewerExceptionCode.PARSE_ERROR, "EntityDeliveryServiceParserException when parsing a page from a paged collection", e, request.url(), -1);
        }
        catch (IOException e)
        {
            throw _exceptionUtils.convertIOException(e);
        }
        finally
        {
            // Once a response exists, its body is closed even after a throw. A failure to close is
            // ignored.
            if (body != null)
            {
                try
                {
                    body.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        return entityDesc;
    }

    /**
     * Builds a chunk with exactly one element, at index 0, for the fetched entity. The element
     * carries the descriptor's sortValue, and the chunk is inserted by it. An unknown descriptor
     * type is logged and returns null.
     */
    private ISignalingPagedChunk createPagedChunk(EntityDescriptor desc)
    {
        PagedChunk chunk = null;
        List<CollectionElement> collectionElementsAdded = new ArrayList<CollectionElement>();

        ContentElement contentElement;

        if (desc instanceof CollectionDescriptor)
        {
            try
            {
                // A collection's dependencies are updated first. Any failure is logged and the
                // chunk is still built.
                _helper.updateDependencies((CollectionDescriptor) desc, false, true);
            }
            catch (Throwable throwable)
            {
                DpsLog.e(DpsLogCategory.CHUNKS, throwable, "Failed to update Collection dependencies.");
            }

            contentElement = _entityFactory.getOrCreateFilteredCollection((CollectionDescriptor) desc);
        }
        else if (desc instanceof ArticleDescriptor)
        {
            contentElement = _entityFactory.getOrCreateArticle((ArticleDescriptor) desc);
        }
        else
        {
            DpsLog.e(DpsLogCategory.CHUNKS, "CollectionChunks.createPagedChunk: invalid EntityDescriptor");
            return chunk;
        }

        CollectionElement collectionElement = _entityFactory.createCollectionElement(getCollection(), contentElement, 0, 0, desc.sortValue, null);

        // A persist failure here is only logged, and the element is still used in the chunk.
        try
        {
            contentElement.persist();
            collectionElement.persist();
        }
        catch (Exception e)
        {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist the element of entity %s", desc.entityId);
        }

        collectionElementsAdded.add(collectionElement);
        chunk = _entityFactory.createSignalingChunk(this, collectionElementsAdded);
        // The chunk is inserted, and its added signal fired, before it is saved. A failed save is
        // only logged.
        addChunkSorted(chunk);

        try
        {
            chunk.persist();
        }
        catch (SQLException e)
        {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist chunk %d", chunk.getId());
        }

        return chunk;
    }

    /**
     * Builds a one-element chunk from the newest cached article or collection with the target's
     * name. The element has a null sort value, so addChunkSorted appends the chunk at the end. A
     * target that is neither kind is logged and then, like a name with nothing cached, fails as
     * NOT_FOUND.
     */
    private PagedChunk loadFromLocalCache(LoadAtTarget loadAtTarget) throws Throwable
    {
        PagedChunk chunk = null;
        ContentElement contentElement = null;
        List<CollectionElement> collectionElementsAdded = new ArrayList<CollectionElement>();

        // Check if we have something in Cache

        if (loadAtTarget.target instanceof LoadAt.ArticleTarget)
            contentElement = _databaseUtils.getLatestArticleByName(loadAtTarget.target.name);
        else if (loadAtTarget.target instanceof LoadAt.CollectionTarget)
            contentElement = _databaseUtils.getLatestCollectionByName(loadAtTarget.target.name);
        else
            DpsLog.e(DpsLogCategory.CHUNKS, "CollectionChunks.loadFromLocalCache: invalid load target type %s", loadAtTarget.target);

        if (contentElement == null)
            throw new DistributionException(ViewerExceptionCode.NOT_FOUND, "Content is not in local cache", null, null, -1);

        CollectionElement collectionElement = _entityFactory.createCollectionElement(getCollection(), contentElement, 0, 0, null, null);

        try
        {
            // Only the collection element is saved here. A failed save is logged and the element
            // is still used.
            collectionElement.persist();
        }
        catch (Exception e)
        {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist the cached element %s", loadAtTarget.target.name);
        }

        collectionElementsAdded.add(collectionElement);
        chunk = _entityFactory.createSignalingChunk(this, collectionElementsAdded);
        addChunkSorted(chunk);

        try
        {
            // As in the entity path, the chunk is already in the list and signalled before this
            // save.
            chunk.persist();
        }
        catch (SQLException e)
        {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist chunk %d", chunk.getId());
        }

        return chunk;
    }
}
