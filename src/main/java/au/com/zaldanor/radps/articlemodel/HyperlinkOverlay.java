package au.com.zaldanor.radps.articlemodel;

import android.graphics.Rect;

/**
 * A tappable link area, with optional images (article-relative hrefs) for its up and down states.
 */
public class HyperlinkOverlay extends Overlay {
    public String downStateAssetSource;
    public String upStateAssetSource;
    /**
     * The link, and the area in article pixels (the pages one below the other); either may be null.
     */
    public String url;
    public Rect bounds;

    public HyperlinkOverlay(String id) {
        super(id);
    }
}
