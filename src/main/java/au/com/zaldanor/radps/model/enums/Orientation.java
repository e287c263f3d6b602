package au.com.zaldanor.radps.model.enums;

/**
 * Orientation of the device screen.
 */
public enum Orientation
{
    LANDSCAPE,
    PORTRAIT
}
