package au.com.zaldanor.radps.articlemodel;

import java.util.ArrayList;
import java.util.List;

/**
 * An audio player. The source is an article-relative href or an absolute URL; the play and pause
 * assets are the control's images for each state.
 */
public class AudioOverlay extends Overlay {
    public String source;
    public final List<Asset> pauseAssets = new ArrayList<Asset>();
    public final List<Asset> playAssets = new ArrayList<Asset>();

    public AudioOverlay(String id) {
        super(id);
    }
}
