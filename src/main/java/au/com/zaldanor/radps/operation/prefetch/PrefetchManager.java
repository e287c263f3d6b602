package au.com.zaldanor.radps.operation.prefetch;

import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.model.Card;
import au.com.zaldanor.radps.operation.Operation;
import au.com.zaldanor.radps.operation.OperationFactory;
import au.com.zaldanor.radps.operation.OperationProgress;
import au.com.zaldanor.radps.signal.Signal;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Prefetches browse page cards in the background, one at a time and in request order, at the
 * lowest priority: while any prefetch blocker is registered (a screen is downloading what it
 * shows, or images are loading), no prefetch starts and the running one is paused.
 */
@Singleton
public class PrefetchManager {

    private final OperationFactory _operationFactory;

    /** The blockers, compared by identity. */
    private final Set<Object> _blockers = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    /** Cards waiting for their prefetch. */
    private final LinkedList<Card> _queue = new LinkedList<>();
    /** The running prefetch, or null. */
    private Operation<OperationProgress> _currentOperation = null;

    private final Signal.Handler<Operation<OperationProgress>> _prefetchRemovedHandler =
            new Signal.Handler<Operation<OperationProgress>>() {
                @Override public void onDispatch(Operation<OperationProgress> operation) {
                    synchronized (PrefetchManager.this) {
                        if (_currentOperation == operation) {
                            _currentOperation = null;
                            startNext();
                        }
                    }
                }
            };

    @Inject
    public PrefetchManager(OperationFactory operationFactory) {
        _operationFactory = operationFactory;
    }

    /**
     * Blocks prefetching until the same key is unregistered. Registering a key twice counts once.
     */
    public synchronized void registerPrefetchBlocker(Object key) {
        if (_blockers.add(key) && _blockers.size() == 1) {
            DpsLog.v(DpsLogCategory.ARTICLE_DOWNLOAD, "Prefetching blocked");
            if (_currentOperation != null) {
                _currentOperation.pause();
            }
        }
    }

    public synchronized void unregisterPrefetchBlocker(Object key) {
        if (_blockers.remove(key) && _blockers.isEmpty()) {
            DpsLog.v(DpsLogCategory.ARTICLE_DOWNLOAD, "Prefetching unblocked");
            if (_currentOperation != null) {
                _currentOperation.resume();
            } else {
                startNext();
            }
        }
    }

    /**
     * Queues the prefetch of a card, unless it is queued already.
     */
    public synchronized void prefetch(Card card) {
        if (!_queue.contains(card)) {
            _queue.add(card);
        }
        if (_currentOperation == null) {
            startNext();
        }
    }

    /**
     * Starts the prefetch of the next queued card, if prefetching is not blocked. Called with this
     * manager's lock held.
     */
    private void startNext() {
        if (!_blockers.isEmpty() || _queue.isEmpty()) {
            return;
        }

        final Operation<OperationProgress> operation =
                _operationFactory.createPrefetchCardOperationsList(_queue.removeFirst());
        _currentOperation = operation;
        operation.getRemovedSignal().add(_prefetchRemovedHandler);
        try {
            operation.start();
        } catch (Operation.DoubleStartException e) {
            DpsLog.e(DpsLogCategory.ARTICLE_DOWNLOAD, e, "Prefetch started twice");
        }
    }
}
