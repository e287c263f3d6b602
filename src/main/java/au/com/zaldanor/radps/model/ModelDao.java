package au.com.zaldanor.radps.model;

import au.com.zaldanor.radps.MainApplication;
import au.com.zaldanor.radps.persistence.ApplicationOpenHelper;
import au.com.zaldanor.radps.persistence.ModelObjectCache;

import com.j256.ormlite.dao.Dao;

import dagger.ObjectGraph;

import java.sql.SQLException;

/**
 * Hands out the DAOs of the model classes: each comes from the ApplicationOpenHelper singleton of
 * the application graph and uses the ModelObjectCache, so rows loaded through it are cached,
 * injected and post-constructed.
 */
public final class ModelDao
{
    private ModelDao()
    {
    }

    public static <T, ID> Dao<T, ID> getDao(Class<T> clazz) throws SQLException
    {
        ObjectGraph graph = MainApplication.getApplication().getApplicationGraph();
        Dao<T, ID> dao = graph.get(ApplicationOpenHelper.class).getDao(clazz);

        // The helper keeps one DAO per class, so each is given the graph's cache once.
        synchronized (ModelDao.class)
        {
            if (dao.getObjectCache() == null)
                dao.setObjectCache(graph.get(ModelObjectCache.class));
        }
        return dao;
    }
}
