package au.com.zaldanor.radps.model;

import au.com.zaldanor.radps.MainApplication;
import au.com.zaldanor.radps.model.enums.EntityType;
import au.com.zaldanor.radps.model.vo.CollectionDescriptor;
import au.com.zaldanor.radps.model.vo.EntityDescriptor;
import au.com.zaldanor.radps.operation.Operation;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.util.UUID;

/**
 * The stored form of a collection: a Collection whose elements are filtered by its content
 * visibility map, with its layout, and with the state of pinning it for offline reading (its
 * browse page images are then kept in its root, so it is Purgeable).
 */
@DatabaseTable(tableName = "collection")
public class FilteredCollection extends Collection implements Purgeable
{
    /**
     * Download state of the browse page files.
     */
    public enum DownloadPart
    {
        NOTHING,
        DOWNLOAD_INITIATED,
        PURGE_IN_PROGRESS,
        BROWSE_PAGE
    }

    /**
     * Pin (save for offline reading) state.
     */
    public enum PinState
    {
        NONE,
        PIN_IN_PROGRESS,
        PINNED,
        PINNED_WITH_ERROR
    }

    @DatabaseField(columnName = "downloaded")
    int _downloaded;

    @DatabaseField(columnName = "pinState")
    PinState _pinState = PinState.NONE;

    @DatabaseField(columnName = "lastAccessedTime")
    long _lastAccessedTime;

    @DatabaseField(columnName = "localStorageId")
    String _localStorageId;

    /**
     * Id of the layout version the collection is shown with.
     */
    @DatabaseField(columnName = "layoutId")
    String _layoutId;

    private Layout _layout = null;

    public FilteredCollection()
    {
    }

    @Override
    public void initWith(CollectionDescriptor desc)
    {
        _localStorageId = UUID.randomUUID().toString();
        super.initWith(desc);
    }

    @Override
    protected void applyDescriptor(EntityDescriptor desc)
    {
        super.applyDescriptor(desc);

        if (desc instanceof CollectionDescriptor && ((CollectionDescriptor) desc).layout != null)
        {
            Layout layout = (Layout) _entityFactory.getOrCreateEntity(((CollectionDescriptor) desc).layout);
            synchronized (this)
            {
                _layout = layout;
                _layoutId = layout.getId();
            }
        }
    }

    // DOWNLOAD STATE

    public synchronized void setDownloaded(Object key, DownloadPart part)
    {
        _downloaded = DownloadFlags.set(_downloaded, part, DownloadPart.NOTHING, DownloadPart.PURGE_IN_PROGRESS);
    }

    public synchronized boolean isDownloaded(DownloadPart part)
    {
        return DownloadFlags.isSet(_downloaded, part, DownloadPart.NOTHING);
    }

    // PIN STATE

    public synchronized boolean isPinStateSet(PinState pinState)
    {
        return _pinState == pinState;
    }

    public synchronized void setPinState(Object key, Operation<?> operation, PinState pinState)
    {
        _pinState = pinState;
    }

    // LAYOUT

    /**
     * The layout of the collection's browse page, or null when it has none.
     */
    public Layout getLayout()
    {
        String layoutId;
        synchronized (this)
        {
            if (_layout != null || _layoutId == null)
                return _layout;
            layoutId = _layoutId;
        }

        Layout layout = (Layout) _databaseUtils.getEntity(EntityType.LAYOUT, layoutId);

        synchronized (this)
        {
            _layout = layout;
            return _layout;
        }
    }

    /**
     * The card matrix the browse page is laid out in on this device.
     */
    public CardMatrix getMatrix()
    {
        return new CardMatrix(MainApplication.isTablet() ? CardMatrix.TABLET : CardMatrix.PHONE);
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
        return StorageRoots.getRoot("collections", _localStorageId);
    }

    @Override
    public File getTempRoot()
    {
        return StorageRoots.getTempRoot("collections", _localStorageId);
    }
}
