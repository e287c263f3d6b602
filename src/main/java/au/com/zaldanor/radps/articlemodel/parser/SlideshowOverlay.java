/*
 * Holds the parsed settings of a slideshow overlay: its assets keyed by string, a layout of
 * display bounds and buttons, and flags and timings for fades, auto start, swiping and tapping.
 */
package au.com.zaldanor.radps.articlemodel.parser;

import android.graphics.Rect;

import au.com.zaldanor.radps.articlemodel.Asset;
import au.com.zaldanor.radps.articlemodel.Overlay;

import java.util.LinkedHashMap;
import java.util.List;

class SlideshowOverlay extends Overlay {
    public Layout layout;

    /**
     * Kept as a LinkedHashMap, so iteration follows the order in which the assets were added.
     */
    public LinkedHashMap<String, Asset> assets;

    public boolean crossFadeImages = true;

    public float crossFadeImageDelay = 0.5f;

    public boolean defaultSelected = true;

    public boolean autoStart = false;

    public float autoStartDelay = 0f;

    public int loopCount = -1;

    public boolean reverseImageOrder = false;

    public boolean tapEnabled = true;

    public boolean swipeEnabled = true;

    public boolean swipeStop = false;

    public float autoTransitionDuration = 2f;

    public boolean autoPlayStopAtLast = false;

    public SlideshowOverlay(String id) {
        super(id);
    }

    /**
     * Pairs a display rectangle with the list of buttons. Each Button holds a target id, default
     * and selected ids, its own bounds and a stop flag.
     */
    static final class Layout {
        public Rect displayBounds;
        public List<Button> buttons;
    }

    static final class Button {
        public String targetId;
        public String defaultId;
        public String selectedId;
        public Rect bounds;
        public boolean stopEnabled;
    }
}
