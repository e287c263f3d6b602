package au.com.zaldanor.radps.collectionview.controller;

import au.com.zaldanor.radps.model.Collection;
import au.com.zaldanor.radps.model.joins.CollectionElement;
import au.com.zaldanor.radps.signal.SignalFactory;

/**
 * Keeps the viewable index a collection is scrolled to. The collection's download manager orders
 * its article downloads by their distance from this position. In PINNING mode nothing scrolls, so
 * the position stays at the first element and downloads run in collection order.
 */
public class CollectionScrollPositionManager {

    /**
     * PINNING serves a pin, which has no screen.
     */
    public enum ScrollPositionManagerMode {
        PINNING
    }

    public CollectionScrollPositionManager(CollectionElement collectionElement, Collection collection,
            ScrollPositionManagerMode mode, SignalFactory signalFactory, boolean isExecutingOpenTo) {
        // Nothing is kept: in PINNING mode the position stays at the first viewable element.
    }

    /**
     * The viewable index of the element in focus: always the first, as nothing scrolls.
     */
    public int getScrollPosition() {
        return 0;
    }
}
