package au.com.zaldanor.radps.model;

import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.model.enums.EntityType;
import au.com.zaldanor.radps.model.vo.CollectionDescriptor;
import au.com.zaldanor.radps.model.vo.EntityDescriptor;
import au.com.zaldanor.radps.operation.refresh.EntityRefreshOperation;
import au.com.zaldanor.radps.signal.collection.ISignalingPagedChunk;
import au.com.zaldanor.radps.utils.EntityDeliveryServiceParserException;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import dagger.ObjectGraph;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;

import javax.inject.Inject;

/**
 * A collection (view) of the publication: an ordered, paged list of articles and other
 * collections. Its pages are held by its CollectionChunks. Search results are collections too.
 * Every stored collection is a FilteredCollection; this class holds what all collections share.
 */
public abstract class Collection extends ContentElement<CollectionDescriptor>
{
    public static final Object DATABASE_LOCK = new Object();

    /**
     * What opening the collection shows first: its browse page or its first content.
     */
    public enum OpenTo
    {
        BROWSE_PAGE,
        CONTENT;

        /**
         * "browsePage" or "content"; null for anything else.
         */
        static OpenTo parse(String value)
        {
            if ("browsePage".equalsIgnoreCase(value))
                return BROWSE_PAGE;
            if ("content".equalsIgnoreCase(value))
                return CONTENT;
            return null;
        }
    }

    @DatabaseField(columnName = "isSearch")
    boolean _isSearch;

    @DatabaseField(columnName = "searchKeyword")
    String _searchKeyword;

    @DatabaseField(columnName = "openTo")
    OpenTo _openTo;

    @DatabaseField(columnName = "totalNumberOfItems")
    int _totalNumberOfItems;

    /**
     * Which elements may be shown, by entity name; an absent name may be shown.
     */
    @DatabaseField(columnName = "contentVisibilityMap", dataType = DataType.SERIALIZABLE)
    HashMap<String, Boolean> _contentVisibilityMap;

    @DatabaseField(columnName = "viewCount")
    int _viewCount;

    @Inject ObjectGraph _applicationGraph;

    private CollectionChunks _chunks = null;

    public static Dao<FilteredCollection, String> getDao() throws SQLException
    {
        return ModelDao.getDao(FilteredCollection.class);
    }

    @Override
    public EntityType getEntityType()
    {
        return EntityType.COLLECTION;
    }

    @Override
    protected Object getDatabaseLock()
    {
        return DATABASE_LOCK;
    }

    @Override
    public EntityDescriptor jsonToDescriptor(InputStream in) throws IOException, EntityDeliveryServiceParserException
    {
        return _entityParser.parseCollection(in);
    }

    @Override
    protected void applyDescriptor(EntityDescriptor desc)
    {
        super.applyDescriptor(desc);

        if (desc instanceof CollectionDescriptor)
        {
            CollectionDescriptor cd = (CollectionDescriptor) desc;

            if (cd.entityName != null)
                _isSearch = cd.isSearch;
            if (cd.searchKeyword != null)
                _searchKeyword = cd.searchKeyword;
            if (cd.openTo != null)
                _openTo = OpenTo.parse(cd.openTo);
            if (cd.elements != null)
                _totalNumberOfItems = cd.elements.totalNumberOfItems;
            if (cd.contentVisibilityResponse != null && cd.contentVisibilityResponse.contentVisibilityMap != null)
                _contentVisibilityMap = new HashMap<String, Boolean>(cd.contentVisibilityResponse.contentVisibilityMap);
        }
    }

    @Override
    protected EntityRefreshOperation createRefreshOperation()
    {
        if (isSearch())
            return _operationFactory.createSearchRefreshOperation(this);
        return _operationFactory.createCollectionRefreshOperation(this);
    }

    /**
     * The loaded pages of this collection. Made on first use, one per collection instance.
     */
    public synchronized CollectionChunks getChunks()
    {
        if (_chunks == null)
        {
            CollectionChunks chunks = new CollectionChunks(this);
            _applicationGraph.inject(chunks);
            _chunks = chunks;
        }
        return _chunks;
    }

    /**
     * The first page of the collection, or null when it is not loaded.
     */
    public ISignalingPagedChunk getLeadingChunk()
    {
        return getChunks().getLeadingChunk();
    }

    /**
     * URI template of the page holding a given element, with {entityType} and {entityName}.
     */
    public String getFindElementHref()
    {
        return getHref("findElement");
    }

    /**
     * Href of the collection's first page of elements.
     */
    public String getContentElementsHref()
    {
        return getHref("contentElements");
    }

    public String getBackgroundHref()
    {
        return getHref("background");
    }

    public boolean isSearch()
    {
        return _isSearch;
    }

    public String getSearchKeyword()
    {
        return _searchKeyword;
    }

    /**
     * Counts one more opening of the collection, stores it and returns the new count.
     */
    public int incrementViewCount()
    {
        int count;
        synchronized (this)
        {
            count = ++_viewCount;
        }

        try
        {
            persist();
        }
        catch (SQLException e)
        {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist view count of %s", getId());
        }
        return count;
    }

    /**
     * Whether the element with this entity name may be shown; true unless the visibility map
     * hides it.
     */
    public boolean isContentVisible(String entityName)
    {
        HashMap<String, Boolean> map = _contentVisibilityMap;
        return map == null || !Boolean.FALSE.equals(map.get(entityName));
    }
}
