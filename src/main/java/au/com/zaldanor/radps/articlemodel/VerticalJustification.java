package au.com.zaldanor.radps.articlemodel;

/**
 * Where content shorter than its frame is placed vertically.
 */
public enum VerticalJustification {
}
