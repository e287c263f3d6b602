package au.com.zaldanor.radps.articlemodel;

/**
 * An overlay showing one image, with an optional thumbnail shown until the image is loaded.
 */
public class ImageOverlay extends Overlay {
    public Asset thumbnail;
    public Asset asset;

    public ImageOverlay(String id) {
        super(id);
    }
}
