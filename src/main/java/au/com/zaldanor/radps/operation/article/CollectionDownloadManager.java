package au.com.zaldanor.radps.operation.article;

import au.com.zaldanor.radps.MainApplication;
import au.com.zaldanor.radps.collectionview.controller.CollectionScrollPositionManager;
import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.model.Article;
import au.com.zaldanor.radps.model.Entity;
import au.com.zaldanor.radps.model.FilteredCollection;
import au.com.zaldanor.radps.model.joins.ArticleSharedResource;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.OperationFactory;
import au.com.zaldanor.radps.operation.OperationProgress;
import au.com.zaldanor.radps.operation.OperationState;
import au.com.zaldanor.radps.operation.purge.PurgeManager;
import au.com.zaldanor.radps.signal.SignalFactory;
import au.com.zaldanor.radps.utils.concurrent.BackgroundExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

/**
 * Downloads the articles of one collection, for a screen (the caching window around what is
 * shown) or for a pin. Each requested article becomes an update-and-download operation list,
 * queued as an {@link ArticleDownloadFutureTask}; the queued article nearest to the scroll
 * position starts first, and at most {@link #MAX_CONCURRENT_DOWNLOADS} run at a time. While any
 * download blocker is set, nothing new starts; an interruptable blocker also pauses the running
 * downloads, which are queued again to resume later. An article is kept from being purged while
 * it downloads, and the purge manager learns its new size once it is downloaded.
 */
public class CollectionDownloadManager extends AbstractEntityDownloadManager {
    static final int MAX_CONCURRENT_DOWNLOADS = 2;

    @Inject OperationFactory _operationFactory;
    @Inject PurgeManager _purgeManager;
    @Inject BackgroundExecutor _executor;

    private final CollectionElement _rootCollectionElement;
    /**
     * Only a caching window reports its pending downloads; the application download manager holds
     * back prefetching and pins while it has some.
     */
    private final boolean _isCachingWindow;
    private final CollectionScrollPositionManager _scrollPositionManager;

    private final Object _lock = new Object();
    /** The blockers, compared by identity. */
    private final Set<Object> _blockers = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    /** Tasks waiting to start, in request order. */
    private final List<ArticleDownloadFutureTask> _queue = new ArrayList<>();
    private final Set<ArticleDownloadFutureTask> _running = new HashSet<>();
    /** The request of each article (and kind) that is queued or running. */
    private final Map<String, ArticleDownloadRequest> _requests = new HashMap<>();
    private boolean _isDestroyed = false;

    public CollectionDownloadManager(CollectionElement rootCollectionElement, boolean isCachingWindow,
            CollectionScrollPositionManager scrollPositionManager, SignalFactory signalFactory) {
        super(signalFactory);
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _rootCollectionElement = rootCollectionElement;
        _isCachingWindow = isCachingWindow;
        _scrollPositionManager = scrollPositionManager;
    }

    /**
     * The collection whose articles this manager downloads.
     */
    @Override
    Entity getEntity() {
        return _rootCollectionElement.getContentElement();
    }

    /**
     * Queues the download of an article. A request for an article (of the same kind) that is still
     * queued or running returns that operation and moves it to the new index.
     *
     * @param viewableIndex the article's index among the viewable elements, for the order of the
     *          downloads.
     * @param downloadContent true to download the whole article; false to prefetch it (update it
     *          and get its manifests only).
     * @return the operation that downloads the article. It ends, cancelled, also when this manager
     *         is destroyed before it ran.
     */
    public Operation<OperationProgress> requestArticleDownload(FilteredCollection collection,
            CollectionElement collectionElement, Article article, int viewableIndex, boolean downloadContent) {
        final String requestKey = article.getId() + (downloadContent ? "" : "#prefetch");

        synchronized (_lock) {
            final ArticleDownloadRequest pending = _requests.get(requestKey);
            if (pending != null) {
                pending.viewableIndex = viewableIndex;
                return pending.operation;
            }

            final Operation<OperationProgress> operation = _operationFactory
                    .createArticleUpdateAndDownloadOperationList(collection, collectionElement, article, !downloadContent);
            if (_isDestroyed) {
                // Not queued; it never runs.
                operation.cancel();
                return operation;
            }

            final ArticleDownloadRequest request = new ArticleDownloadRequest(
                    ArticleDownloadFutureTask.DownloadTaskType.ARTICLE, collectionElement, article,
                    viewableIndex, operation);
            _requests.put(requestKey, request);
            // The article must not be purged while its files are being written.
            _purgeManager.registerPurgeBlocker(article, this, false);
            _queue.add(ArticleDownloadFutureTask.create(request));
            DpsLog.v(DpsLogCategory.ARTICLE_DOWNLOAD, "Queued download of article %s at index %d",
                    article.getId(), viewableIndex);

            startDownloads();
            updateHasPendingDownloads();
            return operation;
        }
    }

    /**
     * Holds back downloads until the same caller is removed.
     *
     * @param interruptable true to also pause the running downloads (they resume once no blocker
     *          is left); false lets them finish.
     */
    @Override
    public void addDownloadBlocker(Object caller, boolean interruptable) {
        synchronized (_lock) {
            _blockers.add(caller);

            if (interruptable) {
                for (ArticleDownloadFutureTask task : _running) {
                    // The task's thread stops waiting for the paused operation; the task is then
                    // queued again (see onTaskEnded).
                    task.request.operation.pause();
                    task.cancel(true);
                }
            }
        }
    }

    @Override
    public void removeDownloadBlocker(Object caller) {
        synchronized (_lock) {
            if (_blockers.remove(caller)) {
                startDownloads();
            }
        }
    }

    /**
     * Cancels every queued and running download and refuses new ones. Used when a pin stops.
     */
    public void purgeAndDestroy() {
        final List<ArticleDownloadFutureTask> queued;
        final List<ArticleDownloadFutureTask> running;

        synchronized (_lock) {
            if (_isDestroyed) {
                return;
            }
            _isDestroyed = true;

            queued = new ArrayList<>(_queue);
            running = new ArrayList<>(_running);
            _queue.clear();
            for (ArticleDownloadFutureTask task : queued) {
                endRequest(task.request);
            }
            updateHasPendingDownloads();
        }

        DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Cancelling %d queued and %d running article downloads",
                queued.size(), running.size());
        // Outside the lock: cancelling dispatches the operations' signals.
        for (ArticleDownloadFutureTask task : queued) {
            task.request.operation.cancel();
        }
        for (ArticleDownloadFutureTask task : running) {
            task.request.operation.cancel();
        }
    }

    // -- Internals --------------------------------------------------------------

    /**
     * Starts queued tasks, nearest to the scroll position first (the earlier request on a tie),
     * while no blocker is set and a slot is free. Called with the lock held.
     */
    private void startDownloads() {
        while (!_isDestroyed && _blockers.isEmpty() && _running.size() < MAX_CONCURRENT_DOWNLOADS
                && !_queue.isEmpty()) {
            final int scrollPosition = _scrollPositionManager.getScrollPosition();
            ArticleDownloadFutureTask next = null;
            int nextDistance = Integer.MAX_VALUE;

            for (ArticleDownloadFutureTask task : _queue) {
                final int distance = Math.abs(task.request.viewableIndex - scrollPosition);
                if (distance < nextDistance) {
                    next = task;
                    nextDistance = distance;
                }
            }

            _queue.remove(next);
            _running.add(next);
            run(next);
        }
    }

    private void run(final ArticleDownloadFutureTask task) {
        DpsLog.v(DpsLogCategory.ARTICLE_DOWNLOAD, "Starting download %s", task);
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Resumes (or first starts) the operation and waits for it.
                    task.run();
                    // A task cancelled by an interruptable blocker leaves this thread interrupted.
                    Thread.interrupted();
                    if (task.request.operation.getState() == OperationState.COMPLETED) {
                        // Measured while the article is still blocked, outside the lock (it reads
                        // the disk).
                        updatePurgeableSizes(task.request.article);
                    }
                } finally {
                    onTaskEnded(task);
                }
            }
        });
    }

    /**
     * A task whose operation is not done was interrupted by a blocker: a fresh task around the
     * same request goes back in the queue.
     */
    private void onTaskEnded(ArticleDownloadFutureTask task) {
        synchronized (_lock) {
            _running.remove(task);

            if (!task.request.operation.isDone() && !_isDestroyed) {
                _queue.add(task.clone());
            } else {
                DpsLog.v(DpsLogCategory.ARTICLE_DOWNLOAD, "Download %s ended %s", task,
                        task.request.operation.getState());
                endRequest(task.request);
            }

            startDownloads();
            updateHasPendingDownloads();
        }
    }

    /**
     * Forgets a request and lets its article be purged; the download was a use of it.
     */
    private void endRequest(ArticleDownloadRequest request) {
        for (Map.Entry<String, ArticleDownloadRequest> entry : _requests.entrySet()) {
            if (entry.getValue() == request) {
                _requests.remove(entry.getKey());
                break;
            }
        }
        // Another request (of the other kind) may still use the article.
        for (ArticleDownloadRequest other : _requests.values()) {
            if (other.article == request.article) {
                return;
            }
        }
        _purgeManager.unregisterPurgeBlocker(request.article, this, false, true);
    }

    /**
     * Tells the purge manager the new size of a downloaded article and of its shared resources.
     */
    private void updatePurgeableSizes(Article article) {
        _purgeManager.updatePurgeableSize(article);
        for (ArticleSharedResource articleSharedResource : article.getArticleSharedResources()) {
            _purgeManager.updatePurgeableSize(articleSharedResource.getSharedResource());
        }
    }

    /**
     * Called with the lock held.
     */
    private void updateHasPendingDownloads() {
        if (_isCachingWindow) {
            setHasPendingDownloads(!_queue.isEmpty() || !_running.isEmpty());
        }
    }
}
