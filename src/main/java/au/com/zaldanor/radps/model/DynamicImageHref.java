package au.com.zaldanor.radps.model;

/**
 * The href of an image that the delivery service scales on request: the plain href gives the
 * image as it is, a sized href asks for a given size.
 */
public class DynamicImageHref
{
    private final String _href;

    public DynamicImageHref(String href)
    {
        _href = href;
    }

    public String getDefaultHref()
    {
        return _href;
    }

    /**
     * The href for an image of width x height, scaled by the device's image size percent (100 =
     * as given). Example: 300 x 200 at 150 gives "...?size=450x300".
     */
    public String getHrefForSize(int width, int height, int imageSizePercent)
    {
        int scaledWidth = Math.round(width * imageSizePercent / 100f);
        int scaledHeight = Math.round(height * imageSizePercent / 100f);
        return _href + (_href.indexOf('?') < 0 ? "?" : "&") + "size=" + scaledWidth + "x" + scaledHeight;
    }
}
