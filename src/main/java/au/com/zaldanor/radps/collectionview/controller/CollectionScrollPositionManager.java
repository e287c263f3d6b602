package au.com.zaldanor.radps.collectionview.controller;

import au.com.zaldanor.radps.model.Collection;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.signal.Signal;
import au.com.zaldanor.radps.signal.SignalFactory;

/**
 * Keeps the viewable index a collection is scrolled to. The collection's download manager orders
 * its article downloads by their distance from this position. In PINNING mode nothing scrolls, so
 * the position stays at the first element and downloads run in collection order; in VIEWING mode
 * the screen sets it as its pages move.
 */
public class CollectionScrollPositionManager {

    /**
     * PINNING serves a pin, which has no screen; VIEWING a collection screen.
     */
    public enum ScrollPositionManagerMode {
        PINNING, VIEWING
    }

    private final SignalFactory.SignalImpl<Integer> _scrollPositionChangedSignal;
    private volatile int _scrollPosition = 0;
    private volatile CollectionElement _elementInView;

    public CollectionScrollPositionManager(CollectionElement collectionElement, Collection collection,
            ScrollPositionManagerMode mode, SignalFactory signalFactory, boolean isExecutingOpenTo) {
        _scrollPositionChangedSignal = signalFactory.createSignal();
    }

    /**
     * The viewable index of the element in focus.
     */
    public int getScrollPosition() {
        return _scrollPosition;
    }

    /**
     * The element at the position, in view; null before the first is set.
     */
    public CollectionElement getElementInView() {
        return _elementInView;
    }

    public void setScrollPosition(int scrollPosition, CollectionElement elementInView) {
        _scrollPosition = scrollPosition;
        _elementInView = elementInView;
        _scrollPositionChangedSignal.dispatch(scrollPosition);
    }

    /**
     * Dispatched with the new position each time it is set.
     */
    public Signal<Integer> getScrollPositionChangedSignal() {
        return _scrollPositionChangedSignal;
    }
}
