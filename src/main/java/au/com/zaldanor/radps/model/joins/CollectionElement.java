/*
 * Stores one collection element as ids (collection, content type and id, chunk, card template) and
 * turns them back into objects on demand through DatabaseUtils, keeping each object in a field.
 * Elements built with the full constructor already hold their objects, while loaded ones have only
 * the columns. The lazy getters and backgroundPersist use injected fields, so an element must be
 * injected before they run. isViewable and getCardTemplate combine the content, the collection's
 * visibility map and the templates of the collection's layout.
 */
package au.com.zaldanor.radps.model.joins;

import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.model.CardTemplate;
import au.com.zaldanor.radps.model.Collection;
import au.com.zaldanor.radps.model.ContentElement;
import au.com.zaldanor.radps.model.FilteredCollection;
import au.com.zaldanor.radps.model.Layout;
import au.com.zaldanor.radps.model.ModelDao;
import au.com.zaldanor.radps.model.enums.EntityType;
import au.com.zaldanor.radps.persistence.Persistent;
import au.com.zaldanor.radps.utils.DatabaseUtils;
import au.com.zaldanor.radps.utils.concurrent.BackgroundExecutor;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

import javax.inject.Inject;

/**
 * One element of a collection page: a content element (article, collection or banner) at an
 * index of a paged chunk, with the sort value that orders it within the collection.
 */
@DatabaseTable(tableName = "collectionElement")
public class CollectionElement implements Persistent
{
    public static final Object DATABASE_LOCK = new Object();

    @DatabaseField(columnName = "id", generatedId = true)
    Integer _id;

    /**
     * Id of the collection version the element belongs to.
     */
    @DatabaseField(columnName = "collectionId", index = true)
    String _collectionId;

    /**
     * Stored beside the id because getContentElement needs the type to choose how to load the
     * content.
     */
    @DatabaseField(columnName = "contentType")
    EntityType _contentType;

    @DatabaseField(columnName = "contentId")
    String _contentId;

    /**
     * A nullable Integer, although EntityFactory's page path passes 0.
     */
    @DatabaseField(columnName = "chunkId", index = true)
    Integer _chunkId;

    /**
     * The element's position in its page as first set; setIndex can change it later.
     */
    @DatabaseField(columnName = "elementIndex")
    int _index;

    @DatabaseField(columnName = "sortValue")
    String _sortValue;

    /**
     * Null when the element has no template of its own, in which case getCardTemplate falls back
     * to the layout.
     */
    @DatabaseField(columnName = "cardTemplateId")
    String _cardTemplateId;

    @Inject DatabaseUtils _databaseUtils;
    @Inject BackgroundExecutor _executor;

    private Collection _collection = null;
    private ContentElement<?> _contentElement = null;
    private CardTemplate _cardTemplate = null;
    /**
     * Set by postConstruct so that shouldPostConstruct reports false after the first call.
     */
    private boolean _isPostConstructed = false;

    public CollectionElement()
    {
    }

    /**
     * A new element; EntityFactory injects it.
     */
    public CollectionElement(Collection collection, ContentElement<?> contentElement, int index, Integer chunkId, String sortValue, CardTemplate cardTemplate)
    {
        _collection = collection;
        // A null collection is allowed and stored as a null id, but contentElement must be
        // non-null because its type and id are read here.
        _collectionId = collection != null ? collection.getId() : null;
        _contentElement = contentElement;
        _contentType = contentElement.getEntityType();
        _contentId = contentElement.getId();
        _index = index;
        _chunkId = chunkId;
        _sortValue = sortValue;
        _cardTemplate = cardTemplate;
        _cardTemplateId = cardTemplate != null ? cardTemplate.getId() : null;
    }

    public static Dao<CollectionElement, Integer> getDao() throws SQLException
    {
        return ModelDao.getDao(CollectionElement.class);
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

    public Integer getId()
    {
        return _id;
    }

    public synchronized Collection getCollection()
    {
        // Loads only when an id exists, and a null result is not kept, so a later call tries
        // again.
        if (_collection == null && _collectionId != null)
            _collection = _databaseUtils.getCollection(_collectionId);
        return _collection;
    }

    public synchronized ContentElement<?> getContentElement()
    {
        if (_contentElement == null && _contentId != null)
            _contentElement = (ContentElement<?>) _databaseUtils.getEntity(_contentType, _contentId);
        return _contentElement;
    }

    public String getSortValue()
    {
        return _sortValue;
    }

    public synchronized int getIndex()
    {
        return _index;
    }

    public synchronized void setIndex(int index)
    {
        _index = index;
    }

    public synchronized Integer getChunkId()
    {
        return _chunkId;
    }

    public synchronized void setChunkId(Integer chunkId)
    {
        _chunkId = chunkId;
    }

    /**
     * True when the element can be shown: its content exists and the collection's visibility map
     * does not hide it.
     */
    public boolean isViewable()
    {
        ContentElement<?> content = getContentElement();
        // Content that cannot be loaded is never viewable.
        if (content == null)
            return false;

        Collection collection = getCollection();
        // With no collection, nothing can hide the element; otherwise the content's name is
        // checked against the collection's visibility map.
        return collection == null || collection.isContentVisible(content.getName());
    }

    /**
     * The card template the element is shown with: its own, or else the first template of its
     * collection's layout; null when there is neither.
     */
    public synchronized CardTemplate getCardTemplate()
    {
        // Only the element's own template id is loaded and kept; the layout fallback below is not
        // stored in _cardTemplate, so it is looked up again on each call.
        if (_cardTemplate == null && _cardTemplateId != null)
            _cardTemplate = (CardTemplate) _databaseUtils.getEntity(EntityType.CARD_TEMPLATE, _cardTemplateId);
        if (_cardTemplate != null)
            return _cardTemplate;

        Collection collection = getCollection();
        // Only a FilteredCollection has a layout, so other collection types get no fallback.
        Layout layout = collection instanceof FilteredCollection ? ((FilteredCollection) collection).getLayout() : null;
        List<LayoutCardTemplate> cardTemplates = layout != null ? layout.getCardTemplates() : null;
        // For example, a layout with templates [A, B] gives A for every element without its own
        // template, and an empty or missing list gives null.
        return cardTemplates != null && !cardTemplates.isEmpty() ? cardTemplates.get(0).getCardTemplate() : null;
    }

    public void persist() throws SQLException
    {
        synchronized (DATABASE_LOCK)
        {
            // createOrUpdate inserts while _id is null and afterwards updates the row with that
            // generated _id.
            getDao().createOrUpdate(this);
        }
    }

    /**
     * Stores the element on the background executor; a failure is logged.
     */
    public void backgroundPersist()
    {
        // Returns at once and the write happens later on the executor's thread, so callers cannot
        // tell whether it succeeded.
        _executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    persist();
                }
                catch (SQLException e)
                {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist CollectionElement %s", _id);
                }
            }
        });
    }

    @Override
    public String toString()
    {
        // Prints the id as null until the element has been stored once.
        return "CollectionElement:" + _id + " " + _contentType + " " + _contentId + " sortValue=" + _sortValue;
    }
}
