package au.com.zaldanor.radps.model;

import au.com.zaldanor.radps.model.vo.ManifestJsonDescriptor;
import au.com.zaldanor.radps.model.vo.SharedResourceDescriptor;
import au.com.zaldanor.radps.operation.FileListDownloadOperation;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.OperationFactory;
import au.com.zaldanor.radps.operation.OperationOwner;
import au.com.zaldanor.radps.operation.article.SharedResourceDownloadOperation;
import au.com.zaldanor.radps.operation.article.SharedResourceJsonDownloadOperation;
import au.com.zaldanor.radps.operation.article.SharedResourceJsonParseOperation;
import au.com.zaldanor.radps.persistence.Persistent;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

/**
 * A folder of files that several articles of a publication use (fonts, scripts, styles), fetched
 * once: its manifest.json, then the files it lists, into its own root. Articles reach it through
 * ArticleSharedResource links. The parsed manifest is kept in memory only. Its operations are
 * shared by every article that needs it: an operation in flight is handed out again.
 */
@DatabaseTable(tableName = "sharedResource")
public class SharedResource implements Purgeable, Persistent, OperationOwner
{
    public static final Object DATABASE_LOCK = new Object();

    /**
     * The parts of a shared resource's download, stored as flags.
     */
    public enum DownloadPart
    {
        NOTHING,
        DOWNLOAD_INITIATED,
        PURGE_IN_PROGRESS,
        JSON,
        JSON_RESOURCES
    }

    /**
     * The href of the shared resource's folder, which also answers with its manifest.json.
     */
    @DatabaseField(columnName = "id", id = true)
    String _id;

    @DatabaseField(columnName = "publicationId")
    String _publicationId;

    @DatabaseField(columnName = "downloaded")
    int _downloaded;

    @DatabaseField(columnName = "lastAccessedTime")
    long _lastAccessedTime;

    @DatabaseField(columnName = "localStorageId")
    String _localStorageId;

    @Inject OperationFactory _operationFactory;

    private ManifestJsonDescriptor _manifestJson = null;
    private final List<Operation<?>> _operations = new ArrayList<Operation<?>>();
    private boolean _isPostConstructed = false;

    public SharedResource()
    {
    }

    public static Dao<SharedResource, String> getDao() throws SQLException
    {
        return ModelDao.getDao(SharedResource.class);
    }

    /**
     * Gives a new shared resource its identity. Used by EntityFactory only.
     */
    public void initWith(SharedResourceDescriptor desc)
    {
        _id = desc.selfHref;
        _publicationId = desc.publicationId;
        _localStorageId = UUID.randomUUID().toString();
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

    @Override
    public String getId()
    {
        return _id;
    }

    /**
     * The href of the manifest.json, which is the folder href: the resources it lists start with
     * it, up to its final "/".
     */
    public String getManifestJsonHref()
    {
        return _id;
    }

    // DOWNLOAD STATE

    public synchronized boolean isDownloaded(DownloadPart part)
    {
        return DownloadFlags.isSet(_downloaded, part, DownloadPart.NOTHING);
    }

    public synchronized void setDownloaded(Object key, DownloadPart part)
    {
        _downloaded = DownloadFlags.set(_downloaded, part, DownloadPart.NOTHING, DownloadPart.PURGE_IN_PROGRESS);
    }

    /**
     * True when the manifest.json and every file it lists are in the root.
     */
    public synchronized boolean isInstalled()
    {
        return isDownloaded(DownloadPart.JSON) && isDownloaded(DownloadPart.JSON_RESOURCES);
    }

    public synchronized ManifestJsonDescriptor getManifestJson()
    {
        return _manifestJson;
    }

    public synchronized void setManifestJson(Object key, Operation<?> operation, ManifestJsonDescriptor manifestJson)
    {
        _manifestJson = manifestJson;
    }

    // OPERATIONS

    /**
     * The download of the manifest.json in flight, or a new one (not started).
     */
    public synchronized Operation<?> getOrCreateSharedResourceJsonDownloadOperation(Collection collection, Article article) throws IOException
    {
        Operation<?> operation = findOperation(SharedResourceJsonDownloadOperation.class);
        return operation != null ? operation : _operationFactory.createSharedResourceJsonDownloadOperation(collection, article, this);
    }

    /**
     * The parse of the manifest.json in flight, or a new one (not started).
     */
    public synchronized Operation<?> getOrCreateSharedResourceJsonParseOperation()
    {
        Operation<?> operation = findOperation(SharedResourceJsonParseOperation.class);
        return operation != null ? operation : _operationFactory.createSharedResourceJsonParseOperation(this);
    }

    /**
     * The download of the listed files in flight, or a new one (not started).
     */
    public synchronized Operation<?> getOrCreateSharedResourceDownloadOperation(FileListDownloadOperation.DownloadTaskProgressListener progressListener) throws IOException
    {
        Operation<?> operation = findOperation(SharedResourceDownloadOperation.class);
        return operation != null ? operation : _operationFactory.createSharedResourceDownloadOperation(this, progressListener);
    }

    private Operation<?> findOperation(Class<?> operationClass)
    {
        for (Operation<?> operation : _operations)
        {
            if (operationClass.isInstance(operation) && !operation.isDone())
                return operation;
        }
        return null;
    }

    @Override
    public synchronized void addOperation(Operation<?> operation, Object key)
    {
        _operations.add(operation);
    }

    @Override
    public synchronized void removeOperation(Operation<?> operation)
    {
        _operations.remove(operation);
    }

    // PURGEABLE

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
        return StorageRoots.getRoot("sharedResources", _localStorageId);
    }

    @Override
    public File getTempRoot()
    {
        return StorageRoots.getTempRoot("sharedResources", _localStorageId);
    }

    @Override
    public void persist() throws SQLException
    {
        synchronized (DATABASE_LOCK)
        {
            getDao().createOrUpdate(this);
        }
    }

    @Override
    public String toString()
    {
        return "SharedResource:" + _id;
    }
}
