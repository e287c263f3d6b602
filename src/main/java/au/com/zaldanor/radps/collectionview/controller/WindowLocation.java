/*
 * Describes nine positions around the in-view item: the in-view slot, plus near and far slots to
 * the right, below, to the left and above. Each constant carries a signed distance from the
 * in-view slot (positive to the right or down, negative to the left or up), an order among slots
 * with the same state, and a starting lifecycle state. Each enum constant exists only once, so the
 * lifecycle state and enabled flag set on it are shared by every user of that constant. reset
 * restores only the state.
 */
package au.com.zaldanor.radps.collectionview.controller;

import au.com.zaldanor.radps.content.delegates.IContentLifecycle.LifecycleState;

/**
 * Enumeration for window location.
 */
public enum WindowLocation {

    /**
     * The third value ranks slots in the order right 0, down 1, left 2, up 3. For example,
     * NEAR_DOWN and FAR_DOWN both rank 1 and differ only in distance, 1 against 2.
     */
    IN_VIEW(LifecycleState.IN_VIEW, 0, 0, true),
    NEAR_RIGHT(LifecycleState.NEAR, 1, 0, true),
    NEAR_DOWN(LifecycleState.NEAR, 1, 1, true),
    NEAR_LEFT(LifecycleState.NEAR, -1, 2, true),
    NEAR_UP(LifecycleState.NEAR, -1, 3, true),
    FAR_RIGHT(LifecycleState.FAR, 2, 0, true),
    FAR_DOWN(LifecycleState.FAR, 2, 1, true),
    FAR_LEFT(LifecycleState.FAR, -2, 2, true),
    FAR_UP(LifecycleState.FAR, -2, 3, true);

    // #################################################################
    // ### Constructors ################################################
    // #################################################################

    WindowLocation (final LifecycleState initialState, final int distanceFromInView, final int subPriorityWithinWindow, final boolean enabled)
    {
        _initialState = initialState;
        _state = initialState;
        _distanceFromCenter = distanceFromInView;
        _subPriorityWithinWindow = subPriorityWithinWindow;
        _enabled = enabled;
    }

    // #################################################################
    // ### Methods #####################################################
    // #################################################################

    public LifecycleState getLifecycleState () {
        return _state;
    }

    public void setLifecycleState(LifecycleState state) {
            this._state = state;
    }

    public int getDistanceFromInView () {
        return _distanceFromCenter;
    }


    public int getSubPriorityWithinWindow () {
        return _subPriorityWithinWindow;
    }

    public boolean isEnabled() {
        return _enabled;
    }

    public void setEnabled(final boolean enabled) {
        this._enabled = enabled;
    }

    public void reset() {
        _state = _initialState;
    }

    // #################################################################
    // ### Fields ######################################################
    // #################################################################

    private final LifecycleState _initialState;
    private final int _distanceFromCenter;
    private final int _subPriorityWithinWindow;
    private LifecycleState _state;
    /**
     * Volatile, so a change made on one thread is seen by readers on other threads; the lifecycle
     * state field has no such guarantee.
     */
    private volatile boolean _enabled;
}
