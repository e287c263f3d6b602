package au.com.zaldanor.radps.articlemodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A sequence of images the reader swipes through (the "360" overlay), in order.
 */
public class ImageSequenceOverlay extends Overlay {
    public final List<Asset> assets = new ArrayList<Asset>();

    public ImageSequenceOverlay(String id) {
        super(id);
    }
}
