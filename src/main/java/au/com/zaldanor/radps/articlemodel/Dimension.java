package au.com.zaldanor.radps.articlemodel;

/**
 * A width and height in pixels.
 */
public class Dimension {
    public int width;
    public int height;

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
