package au.com.zaldanor.radps.articlemodel;

/**
 * How article content is scaled into its frame: not at all, whole page fitted to the screen, or
 * fitted to the width.
 */
public enum ScalingBehavior {
    NONE,
    FIT_TO_SCREEN,
    FIT_WIDTH
}
