package au.com.zaldanor.radps.articlemodel;

/**
 * A button with images for its normal, pressed (down) and selected looks.
 */
public class ButtonOverlay extends Overlay {
    public Asset downAsset;
    public Asset normalAsset;
    public Asset selectedAsset;

    public ButtonOverlay(String id) {
        super(id);
    }
}
