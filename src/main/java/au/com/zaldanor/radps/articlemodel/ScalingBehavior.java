package au.com.zaldanor.radps.articlemodel;

/**
 * How article content is scaled into its frame.
 */
public enum ScalingBehavior {
}
