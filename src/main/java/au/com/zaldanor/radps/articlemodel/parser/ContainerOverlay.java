/*
 * Holds the parsed settings of a container overlay: its child overlays, named states each mapped
 * to a set of strings, its events, display flags and a transition duration. The layout policy is
 * turned from text into a constant by LayoutPolicy.fromString.
 */
package au.com.zaldanor.radps.articlemodel.parser;

import au.com.zaldanor.radps.articlemodel.BindableOverlay;
import au.com.zaldanor.radps.articlemodel.Overlay;
import au.com.zaldanor.radps.articlemodel.OverlayEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Container Overlay
 */
class ContainerOverlay extends BindableOverlay {
    public LayoutPolicy layoutPolicy = LayoutPolicy.NONE;

    public boolean showScrollIndicators = true;

    public String defaultState;

    public final List<Overlay> children = new ArrayList<Overlay>();

    /**
     * Kept as a LinkedHashMap, so iterating over it returns keys in the order they were put in.
     */
    public final LinkedHashMap<String, Set<String>> overlayStates = new LinkedHashMap<String, Set<String>>();

    public final List<OverlayEvent> overlayEvents = new ArrayList<OverlayEvent>();

    public boolean hiddenUntilTriggered = false;

    public boolean circularViewEnabled = false;

    public int stateTransitionDuration = 500;

    public ContainerOverlay(String id) {
        super(id);
    }

    enum LayoutPolicy {
        NONE("none"),
        SNAP("snap");

        private String _name;
	
        private LayoutPolicy(String name) {
            _name = name;
        }

        @Override
	public String toString() {
            return _name;
        }

        /**
         * Compares value with each constant's text form, so "snap" gives SNAP. A null value, other
         * letter case such as "Snap", or any other text throws IllegalArgumentException; no
         * default is returned.
         */
        public static LayoutPolicy fromString(final CharSequence value) {
            if (value != null) {
                for (final LayoutPolicy lp: values()) {
                    if (lp.toString().contentEquals(value)) {
                        return lp;
                    }
                }
            }
            throw new IllegalArgumentException("Unknown container overlay layout type");
        }
    }
}
