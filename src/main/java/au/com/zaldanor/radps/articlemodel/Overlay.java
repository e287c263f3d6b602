package au.com.zaldanor.radps.articlemodel;

/**
 * Base of the article overlay model: an interactive element placed over an article page, named by
 * its id. Read from the overlays XML by the article readers.
 */
public class Overlay {
    /**
     * The overlay id, unique within its article.
     */
    public final String id;

    public Overlay(String id) {
        this.id = id;
    }
}
