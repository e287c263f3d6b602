package au.com.zaldanor.radps.model.joins;

import au.com.zaldanor.radps.model.Entity;
import au.com.zaldanor.radps.model.ModelDao;
import au.com.zaldanor.radps.model.enums.EntityType;
import au.com.zaldanor.radps.persistence.Persistent;
import au.com.zaldanor.radps.utils.DatabaseUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

import javax.inject.Inject;

/**
 * Names the versions of one entity, by its unversioned id: the current version (the one the app
 * shows) and the latest version known on the server. An update check stores a newer version as
 * latest; it becomes current when the app switches to it.
 */
@DatabaseTable(tableName = "unversionedReference")
public class UnversionedReference<T extends Entity> implements Persistent
{
    public static final Object DATABASE_LOCK = new Object();

    @DatabaseField(columnName = "id", id = true)
    String _entityId;

    @DatabaseField(columnName = "entityType")
    EntityType _entityType;

    @DatabaseField(columnName = "currentId")
    String _currentId;

    @DatabaseField(columnName = "latestId")
    String _latestId;

    @Inject DatabaseUtils _databaseUtils;

    private T _current = null;
    private T _latest = null;
    private boolean _isPostConstructed = false;

    public UnversionedReference()
    {
    }

    /**
     * A new reference whose current and latest version is the given entity; EntityFactory injects
     * it.
     */
    public UnversionedReference(T entity)
    {
        _entityId = entity.getEntityId();
        _entityType = entity.getEntityType();
        _current = entity;
        _currentId = entity.getId();
        _latest = entity;
        _latestId = entity.getId();
    }

    @SuppressWarnings("rawtypes")
    public static Dao<UnversionedReference, String> getDao() throws SQLException
    {
        return ModelDao.getDao(UnversionedReference.class);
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

    public synchronized T getCurrent()
    {
        if (_current == null && _currentId != null)
            _current = load(_currentId);
        return _current;
    }

    public synchronized T getLatest()
    {
        if (_latest == null && _latestId != null)
            _latest = load(_latestId);
        return _latest;
    }

    /**
     * Records the entity as the latest version and stores the reference.
     */
    @SuppressWarnings("unchecked")
    public void setLatest(Entity<?> entity) throws SQLException
    {
        synchronized (this)
        {
            _latest = (T) entity;
            _latestId = entity.getId();
        }
        persist();
    }

    /**
     * Makes the latest version the current one and stores the reference.
     */
    public void makeLatestCurrent() throws SQLException
    {
        synchronized (this)
        {
            _current = getLatest();
            _currentId = _latestId;
        }
        persist();
    }

    /**
     * True when a newer version than the current one is known.
     */
    public synchronized boolean isUpdateAvailable()
    {
        return _latestId != null && !_latestId.equals(_currentId);
    }

    public void persist() throws SQLException
    {
        synchronized (DATABASE_LOCK)
        {
            getDao().createOrUpdate(this);
        }
    }

    @SuppressWarnings("unchecked")
    private T load(String id)
    {
        return (T) _databaseUtils.getEntity(_entityType, id);
    }

    @Override
    public String toString()
    {
        return "UnversionedReference:" + _entityId + " current=" + _currentId + " latest=" + _latestId;
    }
}
