package au.com.zaldanor.radps.model.vo;

import au.com.zaldanor.radps.articlemodel.Overlay;
import au.com.zaldanor.radps.model.Tile;

import java.util.List;

/**
 * An article: from the delivery service (links "contentUrl" = the folder holding manifest.json,
 * "manifest" = manifest.xml for legacy articles, "productIds"), or from the article readers, which
 * fill tiles, overlays and isParsed. Only the fields that are set are applied to an Article.
 */
public class ArticleDescriptor extends EntityDescriptor {
    /**
     * "html" or "folio" (legacy).
     */
    public String articleFormat;
    public List<Tile> tiles;
    public List<Overlay> overlays;
    public boolean isParsed;
}
