package au.com.zaldanor.radps.operation.prefetch;

import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps the prefetch blockers: while any is registered (a screen is downloading what it shows, or
 * images are loading), prefetching is blocked.
 */
@Singleton
public class PrefetchManager {

    /** The blockers, compared by identity. */
    private final Set<Object> _blockers = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

    @Inject
    public PrefetchManager() {
    }

    /**
     * Blocks prefetching until the same key is unregistered. Registering a key twice counts once.
     */
    public synchronized void registerPrefetchBlocker(Object key) {
        if (_blockers.add(key) && _blockers.size() == 1) {
            DpsLog.v(DpsLogCategory.ARTICLE_DOWNLOAD, "Prefetching blocked");
        }
    }

    public synchronized void unregisterPrefetchBlocker(Object key) {
        if (_blockers.remove(key) && _blockers.isEmpty()) {
            DpsLog.v(DpsLogCategory.ARTICLE_DOWNLOAD, "Prefetching unblocked");
        }
    }
}
