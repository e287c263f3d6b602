package au.com.zaldanor.radps.model;

import au.com.zaldanor.radps.articlemodel.Dimension;
import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.entitlement.Entitlement;
import au.com.zaldanor.radps.entitlement.EntitlementService;
import au.com.zaldanor.radps.model.enums.AccessState;
import au.com.zaldanor.radps.model.enums.EntityType;
import au.com.zaldanor.radps.model.joins.ArticleSharedResource;
import au.com.zaldanor.radps.model.vo.ArticleDescriptor;
import au.com.zaldanor.radps.model.vo.ArticleManifestDescriptor;
import au.com.zaldanor.radps.model.vo.EntityDescriptor;
import au.com.zaldanor.radps.model.vo.ManifestJsonDescriptor;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.signal.ChangeSignalMessage;
import au.com.zaldanor.radps.signal.Signal;
import au.com.zaldanor.radps.signal.SignalFactory;
import au.com.zaldanor.radps.utils.EntityDeliveryServiceParserException;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

/**
 * An article in one version: its metadata, where its content is fetched from, and how far its
 * download has got. The files live in its root; the parsed manifest.xml is stored with it, the
 * parsed manifest.json is kept in memory only.
 */
@DatabaseTable(tableName = "article")
public class Article extends ContentElement<ArticleDescriptor> implements Purgeable
{
    public static final Object DATABASE_LOCK = new Object();

    /**
     * The parts of an article's download, stored as flags.
     */
    public enum DownloadPart
    {
        NOTHING,
        DOWNLOAD_INITIATED,
        PURGE_IN_PROGRESS,
        MANIFEST_XML,
        PRE_DOWNLOADED_ASSETS,
        ARTICLE_AND_OVERLAYS_XML,
        SHARED_RESOURCE_OBJECTS
    }

    @DatabaseField(columnName = "downloaded")
    int _downloaded;

    @DatabaseField(columnName = "isParsed")
    boolean _isParsed;

    @DatabaseField(columnName = "isUpgradePending")
    boolean _isUpgradePending;

    @DatabaseField(columnName = "lastAccessedTime")
    long _lastAccessedTime;

    @DatabaseField(columnName = "localStorageId")
    String _localStorageId;

    /**
     * "html" or "folio" (the legacy format).
     */
    @DatabaseField(columnName = "articleFormat")
    String _articleFormat;

    @DatabaseField(columnName = "isFitToScreen")
    boolean _isFitToScreen;

    @DatabaseField(columnName = "isMigrated")
    boolean _isMigrated;

    /**
     * Page size of the article in pixels; 0 when unknown.
     */
    @DatabaseField(columnName = "width")
    int _width;

    @DatabaseField(columnName = "height")
    int _height;

    @Inject EntitlementService _entitlementService;
    @Inject SignalFactory _signalFactory;

    @DatabaseField(columnName = "manifest", dataType = DataType.SERIALIZABLE)
    ArticleManifestDescriptor _manifest = null;
    private ManifestJsonDescriptor _manifestJson = null;
    private List<ArticleSharedResource> _articleSharedResources = null;
    private String _namedAnchor = null;
    private SignalFactory.SignalImpl<ChangeSignalMessage<String>> _namedAnchorChangedSignal = null;

    public Article()
    {
    }

    public static Dao<Article, String> getDao() throws SQLException
    {
        return ModelDao.getDao(Article.class);
    }

    @Override
    public void initWith(ArticleDescriptor desc)
    {
        _localStorageId = UUID.randomUUID().toString();
        super.initWith(desc);
    }

    @Override
    public void postConstruct()
    {
        super.postConstruct();
        _namedAnchorChangedSignal = _signalFactory.createSignal();
    }

    @Override
    public EntityType getEntityType()
    {
        return EntityType.ARTICLE;
    }

    @Override
    protected Object getDatabaseLock()
    {
        return DATABASE_LOCK;
    }

    @Override
    public EntityDescriptor jsonToDescriptor(InputStream in) throws IOException, EntityDeliveryServiceParserException
    {
        return _entityParser.parseArticle(in);
    }

    /**
     * Besides the shared fields, takes the format, and the parsed state when the descriptor comes
     * from a parse. When the content links of a downloaded article change, the content on disk is
     * stale: the article is marked upgrade-pending, and the manifests, the parsed state and the
     * parts downloaded from them are dropped, so the download pipeline fetches and parses again.
     */
    @Override
    protected void applyDescriptor(EntityDescriptor desc)
    {
        synchronized (this)
        {
            String oldContentHref = getContentHref();
            String oldManifestHref = getManifestHref();

            super.applyDescriptor(desc);

            if (desc instanceof ArticleDescriptor)
            {
                ArticleDescriptor ad = (ArticleDescriptor) desc;

                if (ad.articleFormat != null)
                    _articleFormat = ad.articleFormat;
                if (ad.isParsed)
                    _isParsed = true;
            }

            if (isDownloaded(DownloadPart.MANIFEST_XML) && (!equal(oldContentHref, getContentHref()) || !equal(oldManifestHref, getManifestHref())))
            {
                _isUpgradePending = true;
                _manifest = null;
                _manifestJson = null;
                _isParsed = false;
                _downloaded &= ~(DownloadFlags.bit(DownloadPart.PRE_DOWNLOADED_ASSETS)
                        | DownloadFlags.bit(DownloadPart.ARTICLE_AND_OVERLAYS_XML)
                        | DownloadFlags.bit(DownloadPart.SHARED_RESOURCE_OBJECTS));
            }
        }
    }

    /**
     * An article listed without its content links is only a reference.
     */
    @Override
    protected boolean isShellDescriptor(EntityDescriptor desc)
    {
        return desc.getHref("contentUrl") == null && desc.getHref("manifest") == null;
    }

    private static boolean equal(String a, String b)
    {
        return a == null ? b == null : a.equals(b);
    }

    // DOWNLOAD STATE

    /**
     * True only when every given part is marked.
     */
    public synchronized boolean isDownloaded(DownloadPart... parts)
    {
        for (DownloadPart part : parts)
        {
            if (!DownloadFlags.isSet(_downloaded, part, DownloadPart.NOTHING))
                return false;
        }
        return true;
    }

    /**
     * Marks the parts in turn (see DownloadFlags.set). A downloaded manifest.xml ends a pending
     * upgrade.
     */
    public synchronized void setDownloaded(Object key, Operation<?> operation, DownloadPart... parts)
    {
        for (DownloadPart part : parts)
        {
            _downloaded = DownloadFlags.set(_downloaded, part, DownloadPart.NOTHING, DownloadPart.PURGE_IN_PROGRESS);
            if (part == DownloadPart.MANIFEST_XML)
                _isUpgradePending = false;
            // Files being purged or gone take their parsed manifests with them.
            if (part == DownloadPart.NOTHING || part == DownloadPart.PURGE_IN_PROGRESS)
            {
                _manifest = null;
                _manifestJson = null;
            }
        }
    }

    /**
     * True when the article's own files are in place and, if asked, its shared resources are
     * linked too.
     */
    public synchronized boolean isInstalled(boolean includeSharedResources)
    {
        if (!isDownloaded(DownloadPart.MANIFEST_XML, DownloadPart.PRE_DOWNLOADED_ASSETS, DownloadPart.ARTICLE_AND_OVERLAYS_XML))
            return false;
        return !includeSharedResources || isDownloaded(DownloadPart.SHARED_RESOURCE_OBJECTS);
    }

    public synchronized boolean isParsed()
    {
        return _isParsed;
    }

    public synchronized void setParsed(Object key, Operation<?> operation, boolean isParsed)
    {
        _isParsed = isParsed;
    }

    /**
     * True while the content changed on the server since it was downloaded, until a new
     * manifest.xml is in.
     */
    public synchronized boolean isUpgradePending()
    {
        return _isUpgradePending;
    }

    // MANIFESTS

    public synchronized ArticleManifestDescriptor getManifest()
    {
        return _manifest;
    }

    /**
     * Keeps the parsed manifest.xml, and takes from it the page size, fit-to-screen and migrated
     * columns; they are stored with the article's next persist.
     */
    public synchronized void setManifest(Object key, Operation<?> operation, ArticleManifestDescriptor manifest)
    {
        _manifest = manifest;
        if (manifest != null)
        {
            _width = manifest.width;
            _height = manifest.height;
            _isFitToScreen = manifest.isFitToScreen;
            _isMigrated = manifest.isMigrated;
        }
    }

    public synchronized ManifestJsonDescriptor getManifestJson()
    {
        return _manifestJson;
    }

    public synchronized void setManifestJson(ManifestJsonDescriptor manifestJson)
    {
        _manifestJson = manifestJson;
    }

    /**
     * Href of the article's manifest.xml: its "manifest" link, else manifest.xml in its content
     * folder.
     */
    public String getManifestHref()
    {
        String manifest = getHref("manifest");
        if (manifest != null)
            return manifest;
        String contentUrl = getHref("contentUrl");
        return contentUrl != null ? contentUrl + "manifest.xml" : null;
    }

    /**
     * Href of the article's manifest.json, in its content folder.
     */
    public String getContentHref()
    {
        String contentUrl = getHref("contentUrl");
        return contentUrl != null ? contentUrl + "manifest.json" : null;
    }

    public String getProductIdsHref()
    {
        return getHref("productIds");
    }

    public boolean isLegacyFolioFormat()
    {
        return "folio".equalsIgnoreCase(_articleFormat);
    }

    // SHARED RESOURCES

    /**
     * The links to the article's shared resources, loaded from the database on first use.
     */
    public synchronized List<ArticleSharedResource> getArticleSharedResources()
    {
        if (_articleSharedResources == null)
        {
            List<ArticleSharedResource> resources = null;
            synchronized (ArticleSharedResource.DATABASE_LOCK)
            {
                try
                {
                    resources = ArticleSharedResource.getDao().queryBuilder().where().eq("articleId", new SelectArg(getId())).query();
                }
                catch (SQLException e)
                {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load shared resources of Article %s", getId());
                }
            }
            _articleSharedResources = resources != null ? resources : new ArrayList<ArticleSharedResource>();
        }
        return _articleSharedResources;
    }

    /**
     * Sets the links to the article's shared resources; the links themselves are stored already.
     */
    public synchronized void setArticleSharedResources(Object key, List<ArticleSharedResource> articleSharedResources)
    {
        _articleSharedResources = articleSharedResources;
    }

    // PUBLICATION AND ENTITLEMENT

    /**
     * The newest stored version of the publication the article belongs to.
     */
    public Publication getPublication()
    {
        return _databaseUtils.getPublication(getPublicationId());
    }

    /**
     * True when the reader may read the article: it is not protected, or an entitlement for one
     * of its product ids is held.
     */
    public boolean isEntitled()
    {
        if (getAccessState() != AccessState.PROTECTED)
            return true;

        Entitlement entitlement = _entitlementService.getExistingEntitlement(getProductIds());
        return entitlement != null && entitlement.isEntitlement();
    }

    // NAMED ANCHOR

    /**
     * Dispatched when a named anchor to go to is set; the sender is this article.
     */
    public Signal<ChangeSignalMessage<String>> getNamedAnchorChangedSignal()
    {
        return _namedAnchorChangedSignal;
    }

    /**
     * Sets the named anchor to go to in the article's page, and tells the page.
     */
    public void setNamedAnchor(String namedAnchor)
    {
        synchronized (this)
        {
            _namedAnchor = namedAnchor;
        }
        _namedAnchorChangedSignal.dispatch(new ChangeSignalMessage<String>(this));
    }

    /**
     * Returns the anchor set last and forgets it, so it is gone to once.
     */
    public synchronized String getAndResetNamedAnchor()
    {
        String anchor = _namedAnchor;
        _namedAnchor = null;
        return anchor;
    }

    // VIEWING

    /**
     * True for an HTML article converted from the legacy format.
     */
    public boolean isMigrated()
    {
        return _isMigrated;
    }

    /**
     * True when a fixed-layout article is scaled to fit the screen rather than its width.
     */
    public boolean isFitToScreen()
    {
        return _isFitToScreen;
    }

    /**
     * The article's page size, or null when it is not known.
     */
    public Dimension getDimensions()
    {
        return _width > 0 && _height > 0 ? new Dimension(_width, _height) : null;
    }

    // PURGEABLE

    public String getLocalStorageId()
    {
        return _localStorageId;
    }

    @Override
    public synchronized long getLastAccessedTime()
    {
        return _lastAccessedTime;
    }

    @Override
    public synchronized void setLastAccessedTime(Object key, long lastAccessedTime)
    {
        _lastAccessedTime = lastAccessedTime;
    }

    @Override
    public File getRoot()
    {
        return StorageRoots.getRoot("articles", _localStorageId);
    }

    @Override
    public File getTempRoot()
    {
        return StorageRoots.getTempRoot("articles", _localStorageId);
    }
}
