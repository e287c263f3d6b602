/*
 * Describes one overlay asset: its type (RASTER unless set), id, tag, source and size.
 */
package au.com.zaldanor.radps.articlemodel.parser;

import au.com.zaldanor.radps.articlemodel.Dimension;

class OverlayAsset {
    public AssetType type = AssetType.RASTER;
    public String id;
    public String tag;
    public String source;
    public Dimension size;
}
