/*
 * Groups the content, scrubber and thumbnail renditions of one content stack asset.
 */
package au.com.zaldanor.radps.articlemodel.parser;

/**
 * Content Stack asset resource
 */
public class ContentStackAsset {
    public AssetRendition content;
    public AssetRendition scrubber;
    public AssetRendition thumbnail;
}
