package au.com.zaldanor.radps.model;

import au.com.zaldanor.radps.model.enums.EntityType;
import au.com.zaldanor.radps.model.vo.EntityDescriptor;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * The publication (project) in one version: the root entity, which names the top-level
 * collection.
 */
@DatabaseTable(tableName = "publication")
public class Publication extends Entity<EntityDescriptor>
{
    public static final Object DATABASE_LOCK = new Object();

    public Publication()
    {
    }

    public static Dao<Publication, String> getDao() throws SQLException
    {
        return ModelDao.getDao(Publication.class);
    }

    @Override
    public EntityType getEntityType()
    {
        return EntityType.PUBLICATION;
    }

    @Override
    protected Object getDatabaseLock()
    {
        return DATABASE_LOCK;
    }

    /**
     * The unversioned href of the top-level collection.
     */
    public String getTopLevelContentHref()
    {
        return getHref("topLevelContent");
    }
}
