/*
 * Looks up stored model entities through their ORMLite DAOs and deletes collection elements in
 * bulk. Each method holds the DATABASE_LOCK of the model class it queries, and only for that
 * query, so it runs one at a time with other code taking the same lock. Version look-ups sort with
 * NEWEST_VERSION_FIRST and keep the first row, so each returns one entity rather than a list.
 */
package au.com.zaldanor.radps.utils;

import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.Banner;
import au.com.zaldanor.radps.model.CardTemplate;
import au.com.zaldanor.radps.model.Collection;
import au.com.zaldanor.radps.model.Entity;
import au.com.zaldanor.radps.model.FilteredCollection;
import au.com.zaldanor.radps.model.Layout;
import au.com.zaldanor.radps.model.Publication;
import au.com.zaldanor.radps.model.enums.EntityType;
import au.com.zaldanor.radps.model.joins.CollectionElement;

import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Database look-ups and batch writes of the model that are not tied to one object. Every value
 * goes into the SQL as a parameter. Failures are logged and give null (or nothing).
 */
@Singleton
public class DatabaseUtils
{
    /**
     * Orders versions by number, newest first ("10" after "9").
     */
    private static final String NEWEST_VERSION_FIRST = "CAST(version AS INTEGER) DESC";

    @Inject
    public DatabaseUtils()
    {
    }

    public Collection getCollection(String id)
    {
        // Returns the same object as getFilteredCollection, typed as the base class.
        return getFilteredCollection(id);
    }

    public FilteredCollection getFilteredCollection(String id)
    {
        // The same lock that getEntity and getLatestCollectionByName take for collections.
        synchronized (Collection.DATABASE_LOCK)
        {
            try
            {
                // Gives null when no row has this id, so null means either not stored or a failed
                // query.
                return Collection.getDao().queryForId(id);
            }
            catch (SQLException e)
            {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load Collection %s", id);
                return null;
            }
        }
    }

    /**
     * The entity of the given type with the given (versioned) id.
     */
    public Entity<?> getEntity(EntityType type, String id)
    {
        // A null type or id returns before any lock is taken or any query is made.
        if (type == null || id == null)
            return null;

        try
        {
            // Each case takes only its own class's lock and returns from inside the synchronized
            // block, so the lock is released as the result leaves.
            switch (type)
            {
                case PUBLICATION:
                    synchronized (Publication.DATABASE_LOCK)
                    {
                        return Publication.getDao().queryForId(id);
                    }
                case COLLECTION:
                    synchronized (Collection.DATABASE_LOCK)
                    {
                        return Collection.getDao().queryForId(id);
                    }
                case ARTICLE:
                    synchronized (Article.DATABASE_LOCK)
                    {
                        return Article.getDao().queryForId(id);
                    }
                case LAYOUT:
                    synchronized (Layout.DATABASE_LOCK)
                    {
                        return Layout.getDao().queryForId(id);
                    }
                case CARD_TEMPLATE:
                    synchronized (CardTemplate.DATABASE_LOCK)
                    {
                        return CardTemplate.getDao().queryForId(id);
                    }
                case BANNER:
                    synchronized (Banner.DATABASE_LOCK)
                    {
                        return Banner.getDao().queryForId(id);
                    }
                // A type with no case here gives null without touching the database.
                default:
                    return null;
            }
        }
        catch (SQLException e)
        {
            // The catch sits outside the switch, so the lock is already released when the failure
            // is logged.
            DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load %s %s", type, id);
            return null;
        }
    }

    /**
     * The newest stored version of the publication with this publication id.
     */
    public Publication getPublication(String publicationId)
    {
        synchronized (Publication.DATABASE_LOCK)
        {
            try
            {
                // The id is bound through SelectArg as a parameter. With stored versions "9" and
                // "10", the integer cast puts "10" first, where a text sort would put "9" first.
                // Gives null when no row matches.
                return Publication.getDao().queryBuilder().orderByRaw(NEWEST_VERSION_FIRST)
                        .where().eq("publicationId", new SelectArg(publicationId)).queryForFirst();
            }
            catch (SQLException e)
            {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load Publication %s", publicationId);
                return null;
            }
        }
    }

    /**
     * The newest stored version of the article with this name, or null.
     */
    public Article getLatestArticleByName(String name)
    {
        synchronized (Article.DATABASE_LOCK)
        {
            try
            {
                // Matches on entityName, so it finds articles by name across all their entity ids
                // and versions.
                return Article.getDao().queryBuilder().orderByRaw(NEWEST_VERSION_FIRST)
                        .where().eq("entityName", new SelectArg(name)).queryForFirst();
            }
            catch (SQLException e)
            {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load Article named %s", name);
                return null;
            }
        }
    }

    /**
     * The newest stored version of the collection with this name, or null.
     */
    public Collection getLatestCollectionByName(String name)
    {
        synchronized (Collection.DATABASE_LOCK)
        {
            try
            {
                // Ordered the same way as getPublication, so "10" beats "9".
                return Collection.getDao().queryBuilder().orderByRaw(NEWEST_VERSION_FIRST)
                        .where().eq("entityName", new SelectArg(name)).queryForFirst();
            }
            catch (SQLException e)
            {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load Collection named %s", name);
                return null;
            }
        }
    }

    /**
     * The other stored versions of an article: same entity id, other id.
     */
    public List<Article> getOtherVersionArticles(String entityId, String exceptId)
    {
        synchronized (Article.DATABASE_LOCK)
        {
            try
            {
                // Gives an empty list when the article has no other versions, but null when the
                // query fails, so callers must handle both.
                return Article.getDao().queryBuilder().where()
                        .eq("entityId", new SelectArg(entityId))
                        .and().ne("id", new SelectArg(exceptId))
                        .query();
            }
            catch (SQLException e)
            {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load other versions of Article %s", entityId);
                return null;
            }
        }
    }

    /**
     * Deletes the stored ones among the elements in one transaction.
     */
    public void unPersistCollectionElementsInBatch(List<CollectionElement> elements)
    {
        // Only elements that carry a database id are deleted; an element that was never stored has
        // a null id and is skipped.
        final List<Integer> ids = new ArrayList<Integer>();
        for (CollectionElement element : elements)
        {
            if (element.getId() != null)
                ids.add(element.getId());
        }
        // Returns before taking the lock when nothing is stored, and so never calls deleteIds with
        // an empty list.
        if (ids.isEmpty())
            return;

        synchronized (CollectionElement.DATABASE_LOCK)
        {
            try
            {
                CollectionElement.getDao().deleteIds(ids);
            }
            catch (Exception e)
            {
                // Any exception is caught and logged, not only SQLException; the caller gets no
                // sign that the delete failed.
                DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to delete %d collection elements", ids.size());
            }
        }
    }
}
