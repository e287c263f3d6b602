package au.com.zaldanor.radps.model;

import au.com.zaldanor.radps.articlemodel.Asset;

/**
 * One page tile of a fixed-layout article, as read from its article XML: the content asset and
 * the thumbnail shown while browsing.
 */
public class Tile
{
    public Asset content;
    public Asset browseThumbnail;
}
