package au.com.zaldanor.radps.image;

/**
 * A rendered Bitmap shared by several holders (renderers, views): the result type of a render.
 */
public class RefCountedBitmap {
}
