package au.com.zaldanor.radps.glide;

import au.com.zaldanor.radps.model.ContentElement;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;

/**
 * A Glide URL model for an image of a content element (a card thumbnail, a collection background).
 * It is a plain GlideUrl of the delivery URL: its cache key is the URL, so images loaded through
 * Glide and the pinning code's look-ups in Glide's disk cache agree. Null headers mean Glide's
 * default headers.
 */
public class DpsGlideUrl extends GlideUrl {

    /**
     * @param contentElement the element the image belongs to; it does not enter the cache key
     * @param url the image's delivery URL
     * @param headers request headers, or null for Glide's defaults
     */
    public DpsGlideUrl(ContentElement<?> contentElement, String url, Headers headers) {
        super(url, headers != null ? headers : Headers.DEFAULT);
    }
}
