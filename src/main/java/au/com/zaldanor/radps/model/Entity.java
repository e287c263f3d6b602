package au.com.zaldanor.radps.model;

import au.com.zaldanor.radps.model.enums.EntityType;
import au.com.zaldanor.radps.model.factory.EntityFactory;
import au.com.zaldanor.radps.model.vo.EntityDescriptor;
import au.com.zaldanor.radps.model.vo.LinkDescriptor;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.OperationFactory;
import au.com.zaldanor.radps.operation.exceptions.OperationException;
import au.com.zaldanor.radps.operation.refresh.EntityRefreshOperation;
import au.com.zaldanor.radps.persistence.Persistent;
import au.com.zaldanor.radps.utils.DatabaseUtils;
import au.com.zaldanor.radps.utils.EntityDeliveryServiceParser;
import au.com.zaldanor.radps.utils.EntityDeliveryServiceParserException;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * One version of a delivery service entity (publication, collection, article, layout, card
 * template or banner), stored in the table of its class. Its id is the unversioned entity id plus
 * the version, so every version is a row of its own; the UnversionedReference of the entity id
 * says which version is current. Built from a descriptor by EntityFactory, or loaded through the
 * class's DAO; either way it is injected and post-constructed.
 */
public abstract class Entity<D extends EntityDescriptor> implements Persistent
{
    @DatabaseField(columnName = "id", id = true)
    String _id;

    @DatabaseField(columnName = "entityId", index = true)
    String _entityId;

    @DatabaseField(columnName = "entityName", index = true)
    String _entityName;

    @DatabaseField(columnName = "version")
    String _version;

    @DatabaseField(columnName = "publicationId")
    String _publicationId;

    @DatabaseField(columnName = "isShell")
    boolean _isShell;

    /**
     * The entity's named links ("self", "latestVersion", "thumbnail" and the type's own), name to
     * href.
     */
    @DatabaseField(columnName = "links", dataType = DataType.SERIALIZABLE)
    HashMap<String, String> _links = new HashMap<String, String>();

    @Inject OperationFactory _operationFactory;
    @Inject EntityDeliveryServiceParser _entityParser;
    @Inject EntityFactory _entityFactory;
    @Inject DatabaseUtils _databaseUtils;

    private boolean _isPostConstructed = false;

    /**
     * The versioned id of an entity: its unversioned id plus its version.
     */
    public static String createId(EntityDescriptor desc)
    {
        return desc.entityId + ";version=" + desc.version;
    }

    /**
     * Gives a new entity the identity and every field of its descriptor. Used by EntityFactory
     * only, once the entity is injected.
     */
    public void initWith(D desc)
    {
        _entityId = desc.entityId;
        _version = desc.version;
        _id = createId(desc);
        applyDescriptor(desc);
        _isShell = isShellDescriptor(desc);
    }

    // PERSISTENT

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

    // ACCESSORS

    public String getId()
    {
        return _id;
    }

    /**
     * The unversioned id, the key of the entity's UnversionedReference.
     */
    public String getEntityId()
    {
        return _entityId;
    }

    public String getEntityName()
    {
        return _entityName;
    }

    public abstract EntityType getEntityType();

    public String getVersion()
    {
        return _version;
    }

    public String getPublicationId()
    {
        return _publicationId;
    }

    /**
     * True while only a reference to the entity is known, not its own data; such an entity needs a
     * refresh before it is used.
     */
    public boolean isShell()
    {
        return _isShell;
    }

    /**
     * The href of the named link, or null.
     */
    public String getHref(String linkName)
    {
        return _links.get(linkName);
    }

    /**
     * The href of this version.
     */
    public String getSelfHref()
    {
        return getHref("self");
    }

    /**
     * The unversioned href, which always answers with the newest version.
     */
    public String getLatestVersionHref()
    {
        return getHref("latestVersion");
    }

    // DESCRIPTORS

    /**
     * Parses a delivery service answer for an entity of this type.
     */
    public EntityDescriptor jsonToDescriptor(InputStream in) throws IOException, EntityDeliveryServiceParserException
    {
        return _entityParser.parseEntity(in);
    }

    /**
     * True when the descriptor describes this very version.
     */
    public boolean isSame(EntityDescriptor desc)
    {
        return desc != null && _entityId != null && _entityId.equals(desc.entityId)
                && _version != null && _version.equals(desc.version);
    }

    /**
     * Applies the fields that are set in the descriptor (see applyDescriptor). The key is that of
     * the operation making the change.
     */
    public void updateWith(Object key, Operation<?> operation, EntityDescriptor desc, boolean persist) throws SQLException
    {
        synchronized (this)
        {
            applyDescriptor(desc);
            if (desc.entityName != null)
                _isShell = isShellDescriptor(desc);
        }

        if (persist)
            persist();
    }

    /**
     * Copies the set fields of a descriptor: objects that are not null, links when there are any,
     * and booleans only from a descriptor that carries the entity's metadata (entityName set), since
     * a partial descriptor (e.g. only product ids, or a parse result) cannot tell false from unset.
     * Subclasses add their own fields.
     */
    protected void applyDescriptor(EntityDescriptor desc)
    {
        if (desc.entityName != null)
            _entityName = desc.entityName;
        if (desc.publicationId != null)
            _publicationId = desc.publicationId;

        if (desc.links != null && !desc.links.isEmpty())
        {
            HashMap<String, String> links = new HashMap<String, String>();
            for (Map.Entry<String, LinkDescriptor> entry : desc.links.entrySet())
            {
                if (entry.getValue() != null && entry.getValue().href != null)
                    links.put(entry.getKey(), entry.getValue().href);
            }
            _links = links;
        }
    }

    /**
     * Whether a descriptor only references the entity. Entities are never shells unless their
     * class says otherwise.
     */
    protected boolean isShellDescriptor(EntityDescriptor desc)
    {
        return false;
    }

    // STORAGE

    /**
     * The lock shared by every user of this class's table.
     */
    protected abstract Object getDatabaseLock();

    /**
     * Inserts or updates this entity's row.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void persist() throws SQLException
    {
        synchronized (getDatabaseLock())
        {
            Dao dao = ModelDao.getDao(getClass());
            dao.createOrUpdate(this);
        }
    }

    // REFRESH

    /**
     * Starts a refresh of this entity from the delivery service and returns it.
     */
    public EntityRefreshOperation refresh() throws OperationException
    {
        EntityRefreshOperation operation = createRefreshOperation();
        operation.start();
        return operation;
    }

    protected EntityRefreshOperation createRefreshOperation()
    {
        return _operationFactory.createEntityRefreshOperation(this);
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + ":" + _entityName + ";version=" + _version;
    }
}
