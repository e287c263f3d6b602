package au.com.zaldanor.radps.operation.prefetch;

import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.model.Card;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.OperationFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Prefetches what the browse page's cards open, and keeps the prefetch blockers: while any is
 * registered (a screen is downloading what it shows, or images are loading), prefetching waits.
 */
@Singleton
public class PrefetchManager {

    @Inject OperationFactory _operationFactory;

    /** The blockers, compared by identity. */
    private final Set<Object> _blockers = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    /** The cards waiting for their prefetch, in request order. */
    private final List<Card> _waiting = new ArrayList<>();

    @Inject
    public PrefetchManager() {
    }

    /**
     * Prefetches what the card opens: at once when nothing blocks prefetching, else once nothing does.
     */
    public synchronized void prefetch(Card card) {
        _waiting.add(card);
        startPrefetches();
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
            startPrefetches();
        }
    }

    private void startPrefetches() {
        if (!_blockers.isEmpty()) {
            return;
        }
        for (Card card : _waiting) {
            try {
                _operationFactory.createPrefetchCardOperationsList(card).start();
            } catch (Operation.DoubleStartException e) {
                DpsLog.e(DpsLogCategory.ARTICLE_DOWNLOAD, e, "Prefetch started twice");
            }
        }
        _waiting.clear();
    }
}
