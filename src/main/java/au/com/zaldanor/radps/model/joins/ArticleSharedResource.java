/*
 * Stores one article-to-shared-resource link as the two ids plus the four fields of the
 * manifest.json resource that names it. A link made with the full constructor already holds its
 * article, shared resource and Resource. A link loaded from the database holds only the columns
 * and loads each object on first access, under that type's DATABASE_LOCK. If a query fails, the
 * object stays null and the failure is logged.
 */
package au.com.zaldanor.radps.model.joins;

import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.ModelDao;
import au.com.zaldanor.radps.model.SharedResource;
import au.com.zaldanor.radps.model.vo.Resource;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * Links an article version to a shared resource it uses, through the symbolic-link resource of
 * the article's manifest.json that names it.
 */
@DatabaseTable(tableName = "articleSharedResource")
public class ArticleSharedResource
{
    public static final Object DATABASE_LOCK = new Object();

    /**
     * Generated by the database on the first createOrUpdate, and null before that.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    Integer _id;

    /**
     * Indexed so that queries by article id avoid a full table scan.
     */
    @DatabaseField(columnName = "articleId", index = true)
    String _articleId;

    @DatabaseField(columnName = "sharedResourceId")
    String _sharedResourceId;

    @DatabaseField(columnName = "resourceHref")
    String _resourceHref;

    @DatabaseField(columnName = "resourceType")
    String _resourceType;

    @DatabaseField(columnName = "resourceLength")
    int _resourceLength;

    @DatabaseField(columnName = "resourceMd5")
    String _resourceMd5;

    private Article _article = null;
    private SharedResource _sharedResource = null;
    private Resource _resource = null;

    public ArticleSharedResource()
    {
    }

    /**
     * Copies the resource's fields into columns so the link can be stored without the Resource
     * object; the article and shared resource must be non-null because their ids are read here.
     */
    public ArticleSharedResource(Article article, Resource resource, SharedResource sharedResource)
    {
        _article = article;
        _articleId = article.getId();
        _resource = resource;
        _resourceHref = resource.href;
        _resourceType = resource.type;
        _resourceLength = resource.length;
        _resourceMd5 = resource.md5;
        _sharedResource = sharedResource;
        _sharedResourceId = sharedResource.getId();
    }

    public static Dao<ArticleSharedResource, Integer> getDao() throws SQLException
    {
        return ModelDao.getDao(ArticleSharedResource.class);
    }

    public synchronized Article getArticle()
    {
        // A failed load leaves _article null, so the next call queries again.
        if (_article == null)
        {
            synchronized (Article.DATABASE_LOCK)
            {
                try
                {
                    _article = Article.getDao().queryForId(_articleId);
                }
                catch (SQLException e)
                {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load Article %s", _articleId);
                }
            }
        }
        return _article;
    }

    public synchronized SharedResource getSharedResource()
    {
        if (_sharedResource == null)
        {
            // The lock of SharedResource, the same one SharedResource.persist and EntityFactory
            // hold, keeps this read from overlapping their writes to that table.
            synchronized (SharedResource.DATABASE_LOCK)
            {
                try
                {
                    _sharedResource = SharedResource.getDao().queryForId(_sharedResourceId);
                }
                catch (SQLException e)
                {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load SharedResource %s", _sharedResourceId);
                }
            }
        }
        return _sharedResource;
    }

    /**
     * The symbolic-link resource of the article's manifest.json.
     */
    public synchronized Resource getResource()
    {
        // On a loaded link this builds a new Resource from the four columns, and that object is
        // kept for later calls.
        if (_resource == null)
            _resource = new Resource(_resourceHref, _resourceType, _resourceLength, _resourceMd5);
        return _resource;
    }

    public void persist() throws SQLException
    {
        synchronized (DATABASE_LOCK)
        {
            // createOrUpdate inserts while _id is null and updates the row with that _id after
            // that.
            getDao().createOrUpdate(this);
        }
    }
}
