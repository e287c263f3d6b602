/*
 * Holds the overlays nested inside a scrollable frame, in document order, as read recursively by
 * the article parser.
 */
package au.com.zaldanor.radps.articlemodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrollable frame holding child overlays.
 */
public class ScrollableFrameOverlay extends Overlay {
    public final List<Overlay> children = new ArrayList<Overlay>();

    public ScrollableFrameOverlay(String id) {
        super(id);
    }
}
