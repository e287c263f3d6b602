package au.com.zaldanor.radps.collectionview.controller;

import au.com.zaldanor.radps.model.Collection;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.signal.Signal;
import au.com.zaldanor.radps.signal.SignalFactory;

/**
 * Keeps the viewable index a collection is scrolled to. The collection's download manager orders
 * its article downloads by their distance from this position. In PINNING mode nothing scrolls, so
 * the position stays at the first element and downloads run in collection order.
 */
public class CollectionScrollPositionManager {

    /**
     * VIEWING follows a collection on screen; PINNING serves a pin, which has no screen.
     */
    public enum ScrollPositionManagerMode {
        VIEWING,
        PINNING
    }

    private final ScrollPositionManagerMode _mode;
    private final SignalFactory.SignalImpl<Integer> _scrollPositionChangedSignal;

    private volatile int _scrollPosition = 0;

    public CollectionScrollPositionManager(CollectionElement collectionElement, Collection collection,
            ScrollPositionManagerMode mode, SignalFactory signalFactory, boolean isExecutingOpenTo) {
        // Only the mode is kept: ordering downloads needs neither the element, the collection nor
        // the open-to flag. The position starts at the first viewable element.
        _mode = mode;
        _scrollPositionChangedSignal = signalFactory.createSignal();
    }

    /**
     * The viewable index of the element in focus.
     */
    public int getScrollPosition() {
        return _scrollPosition;
    }

    /**
     * Moves the position. The changed signal carries the new index and fires only on a change; a
     * pinning manager never moves.
     */
    public void setScrollPosition(int viewableIndex) {
        if (_mode == ScrollPositionManagerMode.PINNING || _scrollPosition == viewableIndex) {
            return;
        }
        _scrollPosition = viewableIndex;
        _scrollPositionChangedSignal.dispatch(viewableIndex);
    }

    public Signal<Integer> getScrollPositionChangedSignal() {
        return _scrollPositionChangedSignal;
    }
}
