/*
 * Makes the download manager of the most recently added fragment run ahead of other downloads.
 * Fragment managers are kept in a stack on the main thread. Only the top one is unblocked and
 * observed, and its pending-downloads signal drives a handler that pauses pin downloads and blocks
 * prefetching while it has work. Views still loading through Glide also block prefetching until
 * none are left.
 */
package au.com.zaldanor.radps.operation.article;

import android.view.View;

import au.com.zaldanor.radps.collectionview.pinning.PinManager;
import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.operation.prefetch.PrefetchManager;
import au.com.zaldanor.radps.signal.Signal;
import au.com.zaldanor.radps.utils.concurrent.CalledFromWrongThreadException;
import au.com.zaldanor.radps.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ApplicationDownloadManager
{
    private final ThreadUtils _threadUtils;
    private final PinManager _pinManager;
    private final PrefetchManager _prefetchManager;

    /**
     * Each manager below the top had this object added as a download blocker when another was
     * pushed over it.
     */
    private final Stack<AbstractEntityDownloadManager> _fragmentDownloadManagers = new Stack<>();

    /**
     * Last value the handler applied, so blocks are added and lifted in pairs.
     */
    private boolean _cachingWindowHasPendingDownloads = false;
    /**
     * Guarded by its own monitor, because the Glide-view methods do not check the thread.
     */
    private final Set<View> _pendingGlideViews = new HashSet<>();

    private final Signal.Handler<Boolean> _cachingWindowHasDownloadsHandler = new Signal.Handler<Boolean>()
    {
        @Override
        public void onDispatch(Boolean hasPendingDownloads)
        {
            // Locks the handler object itself, so direct resync calls and signal dispatches run
            // one at a time.
            synchronized (this)
            {
                // Repeated values are ignored, so a second true neither registers the blocker
                // again nor pauses pins twice.
                if (_cachingWindowHasPendingDownloads != hasPendingDownloads)
                {
                    _cachingWindowHasPendingDownloads = hasPendingDownloads;
                    DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Caching window has pending article downloads: %b", _cachingWindowHasPendingDownloads);
                    // This path passes the handler as the prefetch blocker, while the Glide path
                    // passes the manager, so each path registers and unregisters its own object.
                    if (_cachingWindowHasPendingDownloads)
                    {
                        // Pause other downloads until we are done with the downloads that are in the caching window.
                        _prefetchManager.registerPrefetchBlocker(_cachingWindowHasDownloadsHandler);
                        _pinManager.pauseDownloads();
                    }
                    else
                    {
                        // We are done with downloading complete window, so let the other downloads commence.
                        _prefetchManager.unregisterPrefetchBlocker(_cachingWindowHasDownloadsHandler);
                        _pinManager.resumeDownloads();
                    }
                }
            }
        }
    };

    @Inject
    public ApplicationDownloadManager(ThreadUtils threadUtils, PinManager pinManager, PrefetchManager prefetchManager)
    {
        _threadUtils = threadUtils;
        _pinManager = pinManager;
        _prefetchManager = prefetchManager;
    }

    /**
     * @param downloadManager The download manager to add.
     */
    public void addFragmentDownloadManager(AbstractEntityDownloadManager downloadManager)
    {
        // Neither the stack nor the signal wiring is synchronized, so add and remove both throw
        // off the main thread.
        if (!_threadUtils.isMainThread())
        {
            throw new CalledFromWrongThreadException("Must add fragment download managers on the main thread. Not thread safe.");
        }

        // Example: with A on the stack, adding B blocks A and moves the handler from A's signal to
        // B's, so only B's pending state pauses other downloads.
        if (!_fragmentDownloadManagers.empty())
        {
            AbstractEntityDownloadManager previousDownloadManager = _fragmentDownloadManagers.peek();
            DpsLog.d(DpsLogCategory.ENTITY_DOWNLOAD, "Pausing fragment level download manager for entity %s", previousDownloadManager.getEntity().getId());
            // Pause the previous download manager and stop listening to its pending downloads.
            previousDownloadManager.addDownloadBlocker(this, true);
            previousDownloadManager.getHasDownloadsSignal().remove(_cachingWindowHasDownloadsHandler);
        }

        DpsLog.d(DpsLogCategory.ENTITY_DOWNLOAD, "Adding fragment level download manager for entity %s", downloadManager.getEntity().getId());
        _fragmentDownloadManagers.push(downloadManager);
        // The handler is attached before the resync, so a change signalled after this point still
        // reaches it.
        downloadManager.getHasDownloadsSignal().add(_cachingWindowHasDownloadsHandler);

        // Resync with the change. The download manager was recently initialised and may have some downloads.
        _cachingWindowHasDownloadsHandler.onDispatch(downloadManager.hasPendingDownloads());
    }

    /**
     * @param downloadManager The download manager to remove.
     */
    public void removeFragmentDownloadManager(AbstractEntityDownloadManager downloadManager)
    {
        if (!_threadUtils.isMainThread())
        {
            throw new CalledFromWrongThreadException("Must remove fragment download managers on the main thread. Not thread safe.");
        }

        // An empty stack is only logged, and nothing is thrown.
        if (_fragmentDownloadManagers.empty())
        {
            DpsLog.e(DpsLogCategory.ENTITY_DOWNLOAD, new IllegalStateException(), "Attempted to remove a download manager when there are none to remove.");
        }
        else if (_fragmentDownloadManagers.peek() == downloadManager)
        {
            // Undoes add in reverse: the handler leaves the removed manager, then is attached to
            // the one beneath and resynced before that manager's blocker is lifted, so it sees
            // that manager's first downloads after it resumes.
            _fragmentDownloadManagers.pop();
            downloadManager.getHasDownloadsSignal().remove(_cachingWindowHasDownloadsHandler);

            DpsLog.d(DpsLogCategory.ENTITY_DOWNLOAD, "Removing fragment level download manager for entity %s", downloadManager.getEntity().getId());
            if (!_fragmentDownloadManagers.empty())
            {
                AbstractEntityDownloadManager nextDownloadManager = _fragmentDownloadManagers.peek();
                nextDownloadManager.getHasDownloadsSignal().add(_cachingWindowHasDownloadsHandler);

                // Resync with the pending downloads of the resumed download manager.
                _cachingWindowHasDownloadsHandler.onDispatch(nextDownloadManager.hasPendingDownloads());

                DpsLog.d(DpsLogCategory.ENTITY_DOWNLOAD, "Resuming fragment level download manager for entity %s", nextDownloadManager.getEntity().getId());
                nextDownloadManager.removeDownloadBlocker(this);
            }
            else
            {
                // No manager is left whose downloads the others wait for.
                _cachingWindowHasDownloadsHandler.onDispatch(false);
            }
        }
        else
        {
            // A manager below the top is only taken out of the stack, and this branch leaves
            // blockers, signals and the handler state as they are.
            boolean inStack = _fragmentDownloadManagers.remove(downloadManager);
            if (inStack)
            {
                DpsLog.w(DpsLogCategory.ENTITY_DOWNLOAD, "Removed a download manager that was not at the top of the download manager stack.");
            }
            else
            {
                DpsLog.e(DpsLogCategory.ENTITY_DOWNLOAD, new IllegalStateException(), "Attempted to remove a download manager that was not in the download manager stack.");
            }
        }
    }

    public void registerPendingGlideView(View view)
    {
        synchronized (_pendingGlideViews)
        {
            // Set.add returns false for a view already present, so a duplicate is not counted
            // twice.
            if (_pendingGlideViews.add(view))
            {
                // Only the first pending view registers the blocker. For example, with V1 then V2
                // registered, unregistering V1 keeps the block until V2 is also removed.
                if (_pendingGlideViews.size() == 1)
                {
                    // Block prefetching while Glide views are still loading.
                    _prefetchManager.registerPrefetchBlocker(this);
                }
            }
        }
    }

    public void unregisterPendingGlideView(View view)
    {
        synchronized (_pendingGlideViews)
        {
            // Removing a view that was never registered changes nothing.
            if (_pendingGlideViews.remove(view))
            {
                if (_pendingGlideViews.isEmpty())
                {
                    _prefetchManager.unregisterPrefetchBlocker(this);
                }
            }
        }
    }
}
