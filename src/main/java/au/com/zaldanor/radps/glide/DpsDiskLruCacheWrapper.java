package au.com.zaldanor.radps.glide;

import android.util.Log;

import com.bumptech.glide.disklrucache.DiskLruCache;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.cache.DiskCache;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The app's copy of Glide 3.7.0's DiskLruCacheWrapper, Glide's disk cache over a DiskLruCache
 * directory, with one difference: the shared instance can be read back with {@link #get()}, so
 * the app can look up files Glide has cached (pinning copies browse page images out of it). Entry
 * names come from {@link DpsSafeKeyGenerator}, as Glide's own come from its SafeKeyGenerator.
 */
public class DpsDiskLruCacheWrapper implements DiskCache {

    private static final String TAG = "DpsDiskLruCacheWrapper";

    private static final int APP_VERSION = 1;
    private static final int VALUE_COUNT = 1;

    private static DpsDiskLruCacheWrapper _wrapper = null;

    private final WriteLocker _writeLocker = new WriteLocker();
    private final DpsSafeKeyGenerator _safeKeyGenerator;
    private final File _directory;
    private final int _maxSize;
    private DiskLruCache _diskLruCache;

    /**
     * The shared disk cache, or null while Glide has not created it.
     */
    public static synchronized DpsDiskLruCacheWrapper get() {
        return _wrapper;
    }

    /**
     * The shared disk cache in the directory, made on the first call; Glide asks for it through
     * {@link DpsGlideModule}.
     */
    public static synchronized DiskCache get(File directory, int maxSize) {
        if (_wrapper == null) {
            _wrapper = new DpsDiskLruCacheWrapper(directory, maxSize);
        }
        return _wrapper;
    }

    protected DpsDiskLruCacheWrapper(File directory, int maxSize) {
        _directory = directory;
        _maxSize = maxSize;
        _safeKeyGenerator = new DpsSafeKeyGenerator();
    }

    private synchronized DiskLruCache getDiskCache() throws IOException {
        if (_diskLruCache == null) {
            _diskLruCache = DiskLruCache.open(_directory, APP_VERSION, VALUE_COUNT, _maxSize);
        }
        return _diskLruCache;
    }

    private synchronized void resetDiskCache() {
        _diskLruCache = null;
    }

    /**
     * The cached file for the key, or null when there is none or the cache cannot be read.
     */
    @Override
    public File get(Key key) {
        String safeKey = _safeKeyGenerator.getSafeKey(key);
        File result = null;
        try {
            // A non-null Value always has a readable file 0.
            final DiskLruCache.Value value = getDiskCache().get(safeKey);
            if (value != null) {
                result = value.getFile(0);
            }
        } catch (IOException e) {
            if (Log.isLoggable(TAG, Log.WARN)) {
                Log.w(TAG, "Unable to get from disk cache", e);
            }
        }
        return result;
    }

    @Override
    public void put(Key key, Writer writer) {
        String safeKey = _safeKeyGenerator.getSafeKey(key);
        _writeLocker.acquire(key);
        try {
            DiskLruCache.Editor editor = getDiskCache().edit(safeKey);
            // edit returns null when the entry is being edited by someone else.
            if (editor != null) {
                try {
                    File file = editor.getFile(0);
                    if (writer.write(file)) {
                        editor.commit();
                    }
                } finally {
                    editor.abortUnlessCommitted();
                }
            }
        } catch (IOException e) {
            if (Log.isLoggable(TAG, Log.WARN)) {
                Log.w(TAG, "Unable to put to disk cache", e);
            }
        } finally {
            _writeLocker.release(key);
        }
    }

    @Override
    public void delete(Key key) {
        String safeKey = _safeKeyGenerator.getSafeKey(key);
        try {
            getDiskCache().remove(safeKey);
        } catch (IOException e) {
            if (Log.isLoggable(TAG, Log.WARN)) {
                Log.w(TAG, "Unable to delete from disk cache", e);
            }
        }
    }

    @Override
    public synchronized void clear() {
        try {
            getDiskCache().delete();
            resetDiskCache();
        } catch (IOException e) {
            if (Log.isLoggable(TAG, Log.WARN)) {
                Log.w(TAG, "Unable to clear disk cache", e);
            }
        }
    }

    /**
     * One lock per key while some thread writes it, so two writes of the same key run one after the
     * other (Glide's DiskCacheWriteLocker is package-private).
     */
    private static final class WriteLocker {
        private final Map<Key, WriteLock> _locks = new HashMap<Key, WriteLock>();

        void acquire(Key key) {
            WriteLock writeLock;
            synchronized (this) {
                writeLock = _locks.get(key);
                if (writeLock == null) {
                    writeLock = new WriteLock();
                    _locks.put(key, writeLock);
                }
                writeLock.interestedThreads++;
            }
            writeLock.lock.lock();
        }

        void release(Key key) {
            WriteLock writeLock;
            synchronized (this) {
                writeLock = _locks.get(key);
                writeLock.interestedThreads--;
                if (writeLock.interestedThreads == 0) {
                    _locks.remove(key);
                }
            }
            writeLock.lock.unlock();
        }

        private static final class WriteLock {
            final Lock lock = new ReentrantLock();
            int interestedThreads;
        }
    }
}
