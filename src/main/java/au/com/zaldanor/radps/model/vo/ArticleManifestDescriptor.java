package au.com.zaldanor.radps.model.vo;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Contents of an article's manifest.xml: its resources by href, the index and overlays files, how
 * its pages are shown, and the resources shared with other versions.
 */
public class ArticleManifestDescriptor implements Serializable {
    public HashMap<String, Resource> resources = new HashMap<String, Resource>();
    public String indexHRef;
    public String overlaysHRef;
    public Resource[] sharedResources;
    /**
     * Page size in pixels, 0 when not given; fit to screen rather than to width; converted from
     * the legacy format.
     */
    public int width;
    public int height;
    public boolean isFitToScreen;
    public boolean isMigrated;

    /**
     * True when the index is an HTML file rather than article XML.
     */
    public boolean isHtmlIndexType() {
        return indexHRef != null && (indexHRef.endsWith(".html") || indexHRef.endsWith(".htm"));
    }
}
