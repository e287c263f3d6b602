package au.com.zaldanor.radps.articlemodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * An overlay that shows one of several named states at a time, each state being a group of child
 * overlays. Containers and slideshows are read into this form.
 */
public class MultiStateOverlay extends BindableOverlay {
    /**
     * States by name, in document order.
     */
    public final LinkedHashMap<String, State> states = new LinkedHashMap<String, State>();

    public MultiStateOverlay(String id) {
        super(id);
    }

    /**
     * One state: the overlays shown while it is active.
     */
    public static class State {
        public final List<Overlay> children = new ArrayList<Overlay>();
    }
}
