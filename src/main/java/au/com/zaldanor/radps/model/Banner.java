package au.com.zaldanor.radps.model;

import au.com.zaldanor.radps.model.enums.EntityType;
import au.com.zaldanor.radps.model.vo.EntityDescriptor;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * A banner: a content element shown as a card of its own between a collection's elements.
 */
@DatabaseTable(tableName = "banner")
public class Banner extends ContentElement<EntityDescriptor>
{
    public static final Object DATABASE_LOCK = new Object();

    public Banner()
    {
    }

    public static Dao<Banner, String> getDao() throws SQLException
    {
        return ModelDao.getDao(Banner.class);
    }

    @Override
    public EntityType getEntityType()
    {
        return EntityType.BANNER;
    }

    @Override
    protected Object getDatabaseLock()
    {
        return DATABASE_LOCK;
    }
}
