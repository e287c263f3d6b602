package au.com.zaldanor.radps.articlemodel;

/**
 * A video player. The source is an article-relative href or an absolute URL.
 */
public class VideoOverlay extends Overlay {
    public String source;

    public VideoOverlay(String id) {
        super(id);
    }
}
