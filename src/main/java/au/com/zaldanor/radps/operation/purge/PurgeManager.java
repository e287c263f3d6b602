package au.com.zaldanor.radps.operation.purge;

import android.content.Context;
import android.content.SharedPreferences;

import au.com.zaldanor.radps.configuration.SettingsService;
import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.Collection;
import au.com.zaldanor.radps.model.Purgeable;
import au.com.zaldanor.radps.model.SharedResource;
import au.com.zaldanor.radps.model.joins.ArticleSharedResource;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.OperationFactory;
import au.com.zaldanor.radps.operation.OperationState;
import au.com.zaldanor.radps.utils.DatabaseUtils;
import au.com.zaldanor.radps.utils.concurrent.BackgroundExecutor;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps the downloaded files (articles, shared resources, pinned browse pages) within a size
 * limit. It knows the size on disk of each downloaded purgeable; when the total passes the limit,
 * it purges the least recently accessed purgeables that nothing blocks, one at a time, until the
 * total fits again.
 * <p>
 * A blocker keeps a purgeable from being purged. Temporary blockers are objects using the item now
 * (an operation, a screen) and are held by identity in memory. Persistent blockers (a pin, an
 * article using a shared resource) are stored, by type and id, so that they outlast the process;
 * the sizes are stored the same way.
 */
@Singleton
public class PurgeManager {

  /** Setting with the most bytes the downloaded files may take. */
  static final String MAX_DOWNLOADED_BYTES_SETTING = "Purge/MaxDownloadedBytes";
  static final long DEFAULT_MAX_DOWNLOADED_BYTES = 512L * 1024 * 1024;

  private static final String PREFERENCES_NAME = "PurgeManager";
  private static final String SIZE_PREFIX = "size:";
  private static final String BLOCKERS_PREFIX = "blockers:";

  private static final String ARTICLE_TYPE = "Article";
  private static final String SHARED_RESOURCE_TYPE = "SharedResource";
  private static final String COLLECTION_TYPE = "Collection";

  private final OperationFactory _operationFactory;
  private final BackgroundExecutor _executor;
  private final DatabaseUtils _databaseUtils;
  private final SharedPreferences _preferences;
  private final long _maxDownloadedBytes;

  /** Bytes on disk by purgeable key; only purgeables with files have an entry. */
  private final Map<String, Long> _sizes = new HashMap<>();
  /** Keys of the persistent blockers by purgeable key. */
  private final Map<String, Set<String>> _persistentBlockers = new HashMap<>();
  /** Temporary blockers by purgeable key, compared by identity. */
  private final Map<String, Set<Object>> _temporaryBlockers = new HashMap<>();
  /** The purgeables seen in this process, so that they need not be read back from the database. */
  private final Map<String, Purgeable> _purgeables = new HashMap<>();
  /** Purges running now, so that a new blocker can cancel its item's purge. */
  private final Map<String, AbstractPurgeOperation> _purgesInProgress = new HashMap<>();

  private boolean _purgeRequested = false;
  private boolean _purgeRunning = false;

  @Inject
  public PurgeManager(Context context, OperationFactory operationFactory, BackgroundExecutor executor,
      SettingsService settingsService, DatabaseUtils databaseUtils) {
    _operationFactory = operationFactory;
    _executor = executor;
    _databaseUtils = databaseUtils;
    _preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

    final Long maxDownloadedBytes = settingsService.getLong(MAX_DOWNLOADED_BYTES_SETTING);
    _maxDownloadedBytes = maxDownloadedBytes != null ? maxDownloadedBytes : DEFAULT_MAX_DOWNLOADED_BYTES;

    // The stored state of earlier runs: sizes and persistent blockers.
    for (Map.Entry<String, ?> entry : _preferences.getAll().entrySet()) {
      final String name = entry.getKey();
      if (name.startsWith(SIZE_PREFIX) && entry.getValue() instanceof Long) {
        _sizes.put(name.substring(SIZE_PREFIX.length()), (Long) entry.getValue());
      } else if (name.startsWith(BLOCKERS_PREFIX) && entry.getValue() instanceof Set) {
        final Set<String> blockers = new HashSet<>();
        for (Object blocker : (Set<?>) entry.getValue()) {
          blockers.add((String) blocker);
        }
        _persistentBlockers.put(name.substring(BLOCKERS_PREFIX.length()), blockers);
      }
    }
  }

  /**
   * Keeps the purgeable from being purged until the same blocker is unregistered. A purge of it
   * that is under way is cancelled.
   *
   * @param persistent true to store the block, so that it holds after a restart (pins); the
   *          blocker is then known by its type and id (or its text), not by identity.
   */
  public void registerPurgeBlocker(Purgeable purgeable, Object blocker, boolean persistent) {
    final String key = getKey(purgeable);
    final AbstractPurgeOperation purgeInProgress;

    synchronized (this) {
      _purgeables.put(key, purgeable);

      if (persistent) {
        Set<String> blockers = _persistentBlockers.get(key);
        if (blockers == null) {
          blockers = new HashSet<>();
          _persistentBlockers.put(key, blockers);
        }
        if (blockers.add(getBlockerKey(blocker))) {
          _preferences.edit().putStringSet(BLOCKERS_PREFIX + key, new HashSet<>(blockers)).apply();
        }
      } else {
        Set<Object> blockers = _temporaryBlockers.get(key);
        if (blockers == null) {
          blockers = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
          _temporaryBlockers.put(key, blockers);
        }
        blockers.add(blocker);
      }

      purgeInProgress = _purgesInProgress.get(key);
    }

    if (purgeInProgress != null) {
      DpsLog.d(DpsLogCategory.FILE_PURGE, "Cancelling purge of %s, it is in use again", key);
      purgeInProgress.cancel();
    }
  }

  /**
   * Lifts a block set by {@link #registerPurgeBlocker}. Unknown blockers are ignored.
   *
   * @param persistent must match the value the block was registered with.
   * @param updateAccessedTime true when the blocker was a real use of the purgeable (e.g. it was
   *          read): its last accessed time becomes now, which puts it last in the purge order.
   */
  public void unregisterPurgeBlocker(Purgeable purgeable, Object blocker, boolean persistent,
      boolean updateAccessedTime) {
    final String key = getKey(purgeable);

    synchronized (this) {
      if (persistent) {
        final Set<String> blockers = _persistentBlockers.get(key);
        if (blockers != null && blockers.remove(getBlockerKey(blocker))) {
          if (blockers.isEmpty()) {
            _persistentBlockers.remove(key);
            _preferences.edit().remove(BLOCKERS_PREFIX + key).apply();
          } else {
            _preferences.edit().putStringSet(BLOCKERS_PREFIX + key, new HashSet<>(blockers)).apply();
          }
        }
      } else {
        final Set<Object> blockers = _temporaryBlockers.get(key);
        if (blockers != null) {
          blockers.remove(blocker);
          if (blockers.isEmpty()) {
            _temporaryBlockers.remove(key);
          }
        }
      }
    }

    if (updateAccessedTime) {
      updateAccessedTime(purgeable, System.currentTimeMillis());
    }

    // The purgeable may be the one a pending purge was waiting for.
    requestPurge();
  }

  /**
   * Measures the files of the purgeable (root and temp root) after they changed, then purges if
   * the total is over the limit. A purgeable that was never accessed counts as accessed now, so
   * that a fresh download is not the first thing purged.
   */
  public void updatePurgeableSize(Purgeable purgeable) {
    final String key = getKey(purgeable);
    final long size = getSize(purgeable);

    synchronized (this) {
      _purgeables.put(key, purgeable);
      setSize(key, size);
    }
    DpsLog.v(DpsLogCategory.FILE_PURGE, "Size of %s is %d bytes", key, size);

    if (purgeable.getLastAccessedTime() == 0) {
      updateAccessedTime(purgeable, System.currentTimeMillis());
    }

    requestPurge();
  }

  /**
   * Blocks each shared resource that the article uses, with the article as a persistent blocker,
   * so that a shared resource stays while any article using it is downloaded.
   *
   * @param articlePurged true once the article's files are gone: its blocks are lifted instead.
   */
  public void updateSharedResourcePurgeBlockers(Article article, boolean articlePurged) {
    for (SharedResource sharedResource : getSharedResources(article)) {
      if (articlePurged) {
        unregisterPurgeBlocker(sharedResource, article, true, false);
      } else {
        registerPurgeBlocker(sharedResource, article, true);
      }
    }
  }

  // -- Purging ----------------------------------------------------------------

  /**
   * Runs a purge pass on the background executor unless one is running; a request during a pass
   * leads to one more pass.
   */
  private void requestPurge() {
    synchronized (this) {
      _purgeRequested = true;
      if (_purgeRunning || getTotalSize() <= _maxDownloadedBytes) {
        return;
      }
      _purgeRunning = true;
    }

    _executor.execute(new Runnable() {
      @Override
      public void run() {
        while (true) {
          synchronized (PurgeManager.this) {
            if (!_purgeRequested) {
              _purgeRunning = false;
              return;
            }
            _purgeRequested = false;
          }
          purgeUntilWithinLimit();
        }
      }
    });
  }

  /**
   * Purges unblocked purgeables, least recently accessed first, until the total fits the limit or
   * nothing is left to purge. Each purgeable is tried at most once per pass.
   */
  private void purgeUntilWithinLimit() {
    final Set<String> tried = new HashSet<>();

    while (true) {
      final List<String> keys = new ArrayList<>();
      synchronized (this) {
        if (getTotalSize() <= _maxDownloadedBytes) {
          return;
        }
        for (String key : _sizes.keySet()) {
          if (!tried.contains(key) && !isBlocked(key)) {
            keys.add(key);
          }
        }
      }

      // Read outside the lock: a purgeable not seen in this process comes from the database.
      final List<Purgeable> candidates = new ArrayList<>();
      for (String key : keys) {
        final Purgeable purgeable = findPurgeable(key);
        if (purgeable != null) {
          candidates.add(purgeable);
        }
      }
      if (candidates.isEmpty()) {
        DpsLog.d(DpsLogCategory.FILE_PURGE, "Nothing left to purge, %d bytes over the limit",
            getTotalSize() - _maxDownloadedBytes);
        return;
      }

      // Never accessed counts as accessed now (its time is being set).
      Collections.sort(candidates, new Comparator<Purgeable>() {
        @Override
        public int compare(Purgeable left, Purgeable right) {
          return Long.compare(getSortTime(left), getSortTime(right));
        }
      });

      final Purgeable purgeable = candidates.get(0);
      tried.add(getKey(purgeable));
      purge(purgeable);
    }
  }

  /**
   * Purges one purgeable and waits for the purge to end.
   */
  private void purge(Purgeable purgeable) {
    final String key = getKey(purgeable);
    // Read before the purge, which may clear the article's links to its shared resources.
    final List<SharedResource> sharedResources = purgeable instanceof Article
        ? getSharedResources((Article) purgeable) : Collections.<SharedResource>emptyList();
    final AbstractPurgeOperation operation = _operationFactory.createPurgeOperation(purgeable);

    synchronized (this) {
      // A blocker may have come since the candidates were chosen.
      if (isBlocked(key)) {
        return;
      }
      _purgesInProgress.put(key, operation);
    }

    try {
      DpsLog.d(DpsLogCategory.FILE_PURGE, "Purging %s", key);
      operation.start();
      operation.waitForCompletion();
    } catch (Operation.DoubleStartException e) {
      DpsLog.e(DpsLogCategory.FILE_PURGE, e, "Purge of %s could not start", key);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    } finally {
      synchronized (this) {
        _purgesInProgress.remove(key);
      }
    }

    if (operation.getState() == OperationState.COMPLETED) {
      DpsLog.d(DpsLogCategory.FILE_PURGE, "Purged %d bytes of %s", operation.getBytesPurged(), key);
      final long size = getSize(purgeable);
      synchronized (this) {
        setSize(key, size);
      }
      // The article no longer keeps its shared resources.
      for (SharedResource sharedResource : sharedResources) {
        unregisterPurgeBlocker(sharedResource, purgeable, true, false);
      }
    } else {
      DpsLog.w(DpsLogCategory.FILE_PURGE, "Purge of %s ended %s", key, operation.getState());
    }
  }

  /**
   * Records that the purgeable was accessed at that time, which orders the purge.
   */
  public void updateAccessedTime(Purgeable purgeable, long accessedTime) {
    try {
      _operationFactory.createUpdateAccessedTimeOperation(purgeable, accessedTime).start();
    } catch (Operation.DoubleStartException e) {
      DpsLog.e(DpsLogCategory.FILE_PURGE, e, "Could not update the accessed time of %s",
          purgeable.getId());
    }
  }

  // -- Utils ------------------------------------------------------------------

  private boolean isBlocked(String key) {
    return _persistentBlockers.containsKey(key) || _temporaryBlockers.containsKey(key);
  }

  private long getTotalSize() {
    long total = 0;
    synchronized (this) {
      for (long size : _sizes.values()) {
        total += size;
      }
    }
    return total;
  }

  /**
   * Records a size, and stores it; 0 drops the entry.
   */
  private void setSize(String key, long size) {
    if (size > 0) {
      _sizes.put(key, size);
      _preferences.edit().putLong(SIZE_PREFIX + key, size).apply();
    } else {
      _sizes.remove(key);
      _preferences.edit().remove(SIZE_PREFIX + key).apply();
    }
  }

  private static long getSortTime(Purgeable purgeable) {
    final long lastAccessedTime = purgeable.getLastAccessedTime();
    return lastAccessedTime == 0 ? Long.MAX_VALUE : lastAccessedTime;
  }

  /**
   * The purgeable by its key: the one seen in this process, else read from the database. One that
   * is no longer in the database is forgotten.
   */
  private Purgeable findPurgeable(String key) {
    synchronized (this) {
      final Purgeable purgeable = _purgeables.get(key);
      if (purgeable != null) {
        return purgeable;
      }
    }

    final int separator = key.indexOf('/');
    final String type = key.substring(0, separator);
    final String id = key.substring(separator + 1);
    Purgeable purgeable = null;

    try {
      if (ARTICLE_TYPE.equals(type)) {
        synchronized (Article.DATABASE_LOCK) {
          purgeable = Article.getDao().queryForId(id);
        }
      } else if (SHARED_RESOURCE_TYPE.equals(type)) {
        synchronized (SharedResource.DATABASE_LOCK) {
          purgeable = SharedResource.getDao().queryForId(id);
        }
      } else if (COLLECTION_TYPE.equals(type)) {
        purgeable = _databaseUtils.getFilteredCollection(id);
      }
    } catch (SQLException e) {
      DpsLog.e(DpsLogCategory.FILE_PURGE, e, "Could not read %s", key);
      return null;
    }

    synchronized (this) {
      if (purgeable != null) {
        _purgeables.put(key, purgeable);
      } else {
        DpsLog.w(DpsLogCategory.FILE_PURGE, "%s is gone from the database, forgetting it", key);
        setSize(key, 0);
      }
    }
    return purgeable;
  }

  /**
   * The shared resources linked to the article: those linked by its manifest.json parse (held in
   * memory until they are set on the article) and those set on it.
   */
  private static List<SharedResource> getSharedResources(Article article) {
    final Set<SharedResource> sharedResources = Collections
        .newSetFromMap(new IdentityHashMap<SharedResource, Boolean>());
    final List<ArticleSharedResource> links = new ArrayList<>();

    if (article.getManifestJson() != null) {
      links.addAll(article.getManifestJson().articleSharedResources.values());
    }
    links.addAll(article.getArticleSharedResources());
    for (ArticleSharedResource link : links) {
      if (link.getSharedResource() != null) {
        sharedResources.add(link.getSharedResource());
      }
    }
    return new ArrayList<>(sharedResources);
  }

  /**
   * "Type/id": the type decides how the purgeable is read back from the database.
   */
  private static String getKey(Purgeable purgeable) {
    final String type;
    if (purgeable instanceof Article) {
      type = ARTICLE_TYPE;
    } else if (purgeable instanceof SharedResource) {
      type = SHARED_RESOURCE_TYPE;
    } else if (purgeable instanceof Collection) {
      type = COLLECTION_TYPE;
    } else {
      type = purgeable.getClass().getSimpleName();
    }
    return type + "/" + purgeable.getId();
  }

  private static String getBlockerKey(Object blocker) {
    return blocker instanceof Purgeable ? getKey((Purgeable) blocker) : String.valueOf(blocker);
  }

  /**
   * Bytes of the purgeable's files, under its root and its temp root.
   */
  private static long getSize(Purgeable purgeable) {
    return getSize(purgeable.getRoot()) + getSize(purgeable.getTempRoot());
  }

  /**
   * Bytes of all files under the given file or folder; 0 when it is null or missing.
   */
  private static long getSize(File file) {
    if (file == null || !file.exists()) {
      return 0;
    }
    if (!file.isDirectory()) {
      return file.length();
    }
    long size = 0;
    final File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) {
        size += getSize(child);
      }
    }
    return size;
  }
}
