package au.com.zaldanor.radps.articlemodel;

/**
 * An overlay that other overlays' events can target (bind to), such as a multi-state container.
 */
public class BindableOverlay extends Overlay {

    public BindableOverlay(String id) {
        super(id);
    }
}
