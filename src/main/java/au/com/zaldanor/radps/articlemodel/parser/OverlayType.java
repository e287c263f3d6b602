/*
 * Lists the overlay kinds, each with the text name it is known by; fromString maps that text back
 * to a constant.
 */
package au.com.zaldanor.radps.articlemodel.parser;

public enum OverlayType {
    AD("ad"),
    APPLICATION("application"),
    AUDIO("audio"),
    BUTTON("button"),
    CONTAINER("container"),
    HYPERLINK("hyperlink"),
    IMAGE("image"),
    IMAGE_PAN("imagepan"),
    IMAGE_SEQUENCE("360"),
    PANORAMA("panorama"),
    SCROLLABLE_FRAME("scrollable frame"),
    SLIDESHOW("slideshow"),
    VIDEO("video"),
    WEBVIEW("webview");

    private String _name;

    private OverlayType(String name) {
        _name = name;
    }

    public String toString() {
        return _name;
    }

    /**
     * Uses an exact, case-sensitive match against each name, so "imagepan" gives IMAGE_PAN and
     * "scrollable frame" must include its space. Null or unmatched text throws
     * IllegalArgumentException.
     */
    public static OverlayType fromString(String value) {
        if (value != null) {
            for (final OverlayType t : values()) {
                if (value.equals(t.toString())) {
                    return t;
                }
            }
        }
        throw new IllegalArgumentException("Unknown overlay type");
    }
}
