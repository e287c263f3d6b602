package au.com.zaldanor.radps.articlemodel.parser;

import au.com.zaldanor.radps.articlemodel.Dimension;

/**
 * One rendition of a tile's content stack (the page itself, its scrubber image or its thumbnail),
 * as read from the article XML.
 */
public class AssetRendition {
	public AssetType type = AssetType.RASTER;
	public String source;
	public Dimension size;
}
