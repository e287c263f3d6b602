package au.com.zaldanor.radps.articlemodel;

/**
 * A file an article shows (an image, a page, a button face). The source is the file's href
 * relative to the article root, the same key the article manifest uses.
 */
public class Asset {
    public final String source;

    public Asset(String source) {
        this.source = source;
    }
}
