package au.com.zaldanor.radps.model;

import au.com.zaldanor.radps.ViewerExceptionCode;
import au.com.zaldanor.radps.configuration.SettingsService;
import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.model.vo.ElementsDescriptor;
import au.com.zaldanor.radps.operation.VersionedEntityMimeTypes;
import au.com.zaldanor.radps.operation.exceptions.DistributionException;
import au.com.zaldanor.radps.persistence.Persistent;
import au.com.zaldanor.radps.signal.collection.ISignalingPagedChunk;
import au.com.zaldanor.radps.utils.DatabaseUtils;
import au.com.zaldanor.radps.utils.EntityDeliveryServiceParser;
import au.com.zaldanor.radps.utils.EntityDeliveryServiceParserException;
import au.com.zaldanor.radps.utils.ExceptionUtils;
import au.com.zaldanor.radps.utils.HttpUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.table.DatabaseTable;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.inject.Inject;

/**
 * A stored page (chunk) of a collection's elements: its elements in sort order (CollectionElement
 * rows pointing at it, indexed 0..n-1) and the hrefs of the pages before and after it. Elements
 * are loaded from the database on first use.
 */
@DatabaseTable(tableName = "pagedChunk")
public class PagedChunk implements ISignalingPagedChunk, Persistent
{
    public static final Object DATABASE_LOCK = new Object();

    @DatabaseField(columnName = "id", generatedId = true)
    Integer _id;

    @DatabaseField(columnName = "collectionId", foreign = true, index = true)
    FilteredCollection _collection;

    @DatabaseField(columnName = "prevPage")
    String _prevPage;

    @DatabaseField(columnName = "nextPage")
    String _nextPage;

    /**
     * Static so that loadAt, which has no chunk yet, can reach them. Static injection must run
     * before loadAt is called.
     */
    @Inject static HttpUtils _httpUtils;
    @Inject static SettingsService _settingsService;
    @Inject static EntityDeliveryServiceParser _entityParser;
    @Inject static ExceptionUtils _exceptionUtils;

    @Inject DatabaseUtils _databaseUtils;

    private IChunkList _owner = null;
    private LinkedList<CollectionElement> _elements = null;
    private List<CollectionElement> _viewableElements = null;
    private boolean _isPostConstructed = false;

    public PagedChunk()
    {
    }

    /**
     * A new, empty chunk of the owner's collection; EntityFactory injects it.
     */
    public PagedChunk(IChunkList owner, FilteredCollection collection, String prevPage, String nextPage)
    {
        _owner = owner;
        _collection = collection;
        _prevPage = prevPage;
        _nextPage = nextPage;
        _elements = new LinkedList<CollectionElement>();
    }

    public static Dao<PagedChunk, Integer> getDao() throws SQLException
    {
        return ModelDao.getDao(PagedChunk.class);
    }

    /**
     * Fetches one page of elements from the delivery service: an elements page or the answer of a
     * find-element request. A 404 fails with NOT_FOUND, another unsuccessful status with
     * BAD_RESPONSE and an unreadable answer with PARSE_ERROR; network errors are converted.
     */
    public static ElementsDescriptor loadAt(String relativePath) throws Exception
    {
        DpsLog.d(DpsLogCategory.CHUNKS, "Loading elements page \"%s\"", relativePath);

        Request request = _httpUtils.createRequestBuilder()
                .url(_settingsService.createDeliveryUrl(relativePath))
                .build();
        request = _httpUtils.addMimeType(request, VersionedEntityMimeTypes.VIEW_ELEMENTS);

        ResponseBody body = null;
        try
        {
            Response response = _httpUtils.getHttpClient().newCall(request).execute();
            body = response.body();

            if (!response.isSuccessful())
            {
                ViewerExceptionCode code = response.code() == HttpURLConnection.HTTP_NOT_FOUND ? ViewerExceptionCode.NOT_FOUND : ViewerExceptionCode.BAD_RESPONSE;
                throw new DistributionException(code, "Http request failed", new IOException(), request.url(), response.code());
            }

            return _entityParser.parseElements(body.byteStream());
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
    }

    @Override
    public boolean shouldPostConstruct()
    {
        return !_isPostConstructed;
    }

    @Override
    public void postConstruct()
    {
        _isPostConstructed = true;
    }

    @Override
    public Integer getId()
    {
        return _id;
    }

    /**
     * The collection the chunk belongs to: its owner's, or the stored collection.
     */
    @Override
    public Collection getCollection()
    {
        IChunkList owner;
        FilteredCollection collection;
        synchronized (this)
        {
            owner = _owner;
            collection = _collection;
        }

        if (owner != null)
            return owner.getCollection();
        if (collection == null)
            return null;

        // The stored field may be a bare object holding only the id, so the collection is looked
        // up by its id, which gives the cached instance.
        return _databaseUtils.getFilteredCollection(collection.getId());
    }

    @Override
    public synchronized String getPrevPage()
    {
        return _prevPage;
    }

    public synchronized void setPrevPage(String prevPage)
    {
        _prevPage = prevPage;
    }

    @Override
    public synchronized String getNextPage()
    {
        return _nextPage;
    }

    public synchronized void setNextPage(String nextPage)
    {
        _nextPage = nextPage;
    }

    @Override
    public synchronized LinkedList<CollectionElement> getElements()
    {
        if (_elements == null)
        {
            List<CollectionElement> elements = null;
            synchronized (CollectionElement.DATABASE_LOCK)
            {
                try
                {
                    elements = CollectionElement.getDao().queryBuilder().orderBy("elementIndex", true)
                            .where().eq("chunkId", new SelectArg(_id)).query();
                }
                catch (SQLException e)
                {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load elements of chunk %d", _id);
                }
            }
            _elements = elements != null ? new LinkedList<CollectionElement>(elements) : new LinkedList<CollectionElement>();
        }
        return _elements;
    }

    @Override
    public synchronized List<CollectionElement> getElementsClone()
    {
        return new ArrayList<CollectionElement>(getElements());
    }

    /**
     * Recomputes which elements may be shown, e.g. after a merge or a visibility change.
     */
    public void updateViewableElementsList()
    {
        List<CollectionElement> viewable = computeViewableElements();
        synchronized (this)
        {
            _viewableElements = viewable;
        }
    }

    /**
     * Viewability looks up content and collections, so it is worked out without holding this
     * chunk's lock.
     */
    private List<CollectionElement> computeViewableElements()
    {
        List<CollectionElement> viewable = new ArrayList<CollectionElement>();
        for (CollectionElement element : getElementsClone())
        {
            if (element.isViewable())
                viewable.add(element);
        }
        return viewable;
    }

    private List<CollectionElement> getViewableElements()
    {
        synchronized (this)
        {
            if (_viewableElements != null)
                return _viewableElements;
        }

        List<CollectionElement> viewable = computeViewableElements();
        synchronized (this)
        {
            if (_viewableElements == null)
                _viewableElements = viewable;
            return _viewableElements;
        }
    }

    @Override
    public int currentViewableSize()
    {
        return getViewableElements().size();
    }

    @Override
    public CollectionElement getViewableElement(int index)
    {
        List<CollectionElement> viewable = getViewableElements();
        return index >= 0 && index < viewable.size() ? viewable.get(index) : null;
    }

    /**
     * Stores the chunk, then its elements, pointing them at the chunk with indexes 0..n-1.
     */
    public void persist() throws SQLException
    {
        synchronized (DATABASE_LOCK)
        {
            getDao().createOrUpdate(this);
        }

        final Integer id = _id;
        final List<CollectionElement> elements = getElementsClone();

        synchronized (CollectionElement.DATABASE_LOCK)
        {
            final Dao<CollectionElement, Integer> dao = CollectionElement.getDao();
            try
            {
                dao.callBatchTasks(new Callable<Void>()
                {
                    @Override
                    public Void call() throws Exception
                    {
                        int index = 0;
                        for (CollectionElement element : elements)
                        {
                            element.setChunkId(id);
                            element.setIndex(index++);
                            dao.createOrUpdate(element);
                        }
                        return null;
                    }
                });
            }
            catch (SQLException e)
            {
                throw e;
            }
            catch (Exception e)
            {
                throw new SQLException("Failed to persist the elements of chunk " + id, e);
            }
        }
    }

    /**
     * Deletes the chunk and the element rows that still point at it. Elements merged into another
     * chunk point at that one by now and stay.
     */
    public void unpersist() throws SQLException
    {
        synchronized (CollectionElement.DATABASE_LOCK)
        {
            DeleteBuilder<CollectionElement, Integer> deleteBuilder = CollectionElement.getDao().deleteBuilder();
            deleteBuilder.where().eq("chunkId", new SelectArg(_id));
            deleteBuilder.delete();
        }

        synchronized (DATABASE_LOCK)
        {
            getDao().delete(this);
        }
    }

    @Override
    public synchronized String toString()
    {
        String first = null;
        String last = null;
        if (_elements != null && !_elements.isEmpty())
        {
            first = _elements.getFirst().getSortValue();
            last = _elements.getLast().getSortValue();
        }
        return "PagedChunk:" + _id + " [" + first + ".." + last + "] prev=" + _prevPage + " next=" + _nextPage;
    }
}
