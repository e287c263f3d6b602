package au.com.zaldanor.radps.articlemodel;

/**
 * A large image panned and zoomed inside the overlay's frame.
 */
public class ImagePanOverlay extends Overlay {
    public Asset asset;

    public ImagePanOverlay(String id) {
        super(id);
    }
}
