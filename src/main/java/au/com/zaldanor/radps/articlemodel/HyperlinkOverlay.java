package au.com.zaldanor.radps.articlemodel;

/**
 * A tappable link area, with optional images (article-relative hrefs) for its up and down states.
 */
public class HyperlinkOverlay extends Overlay {
    public String downStateAssetSource;
    public String upStateAssetSource;

    public HyperlinkOverlay(String id) {
        super(id);
    }
}
