/*
 * STAND-IN for the analytics SDK class com.adobe.mobile.Analytics. The SDK is served, but it is the
 * maker's own package, so the served jar is not used. Nothing is sent anywhere: every tracked state
 * and action is kept in memory so a run or test can read it.
 */
package com.adobe.mobile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks states (screens) and actions (events), each with its context data.
 */
public final class Analytics {

    /**
     * One trackState or trackAction call as the stand-in received it.
     */
    public static final class Tracked {
        /** The state or action name. */
        public final String name;
        /** A copy of the context data (empty when none was given). */
        public final Map<String, Object> contextData;
        /** Config's privacy status when the call came in (null if none was set yet). */
        public final MobilePrivacyStatus privacyStatus;

        Tracked(String name, Map<String, Object> contextData, MobilePrivacyStatus privacyStatus) {
            this.name = name;
            this.contextData = contextData == null
                    ? Collections.<String, Object>emptyMap()
                    : Collections.unmodifiableMap(new HashMap<String, Object>(contextData));
            this.privacyStatus = privacyStatus;
        }

        @Override
        public String toString() {
            return name + " " + contextData + " (" + privacyStatus + ")";
        }
    }

    private static final List<Tracked> STATES = new CopyOnWriteArrayList<Tracked>();
    private static final List<Tracked> ACTIONS = new CopyOnWriteArrayList<Tracked>();

    private Analytics() {
    }

    /**
     * The analytics visitor id: the stand-in has none (null), so the app falls back to the device's own id.
     */
    public static String getTrackingIdentifier() {
        return null;
    }

    public static void trackState(String state, Map<String, Object> contextData) {
        STATES.add(new Tracked(state, contextData, Config.getPrivacyStatus()));
    }

    public static void trackAction(String action, Map<String, Object> contextData) {
        ACTIONS.add(new Tracked(action, contextData, Config.getPrivacyStatus()));
    }

    /**
     * Stand-in only: the trackState calls received so far, oldest first.
     */
    public static List<Tracked> getTrackedStates() {
        return Collections.unmodifiableList(new ArrayList<Tracked>(STATES));
    }

    /**
     * Stand-in only: the trackAction calls received so far, oldest first.
     */
    public static List<Tracked> getTrackedActions() {
        return Collections.unmodifiableList(new ArrayList<Tracked>(ACTIONS));
    }

    /**
     * Stand-in only: forgets the tracked states and actions.
     */
    public static void clearTracked() {
        STATES.clear();
        ACTIONS.clear();
    }
}
