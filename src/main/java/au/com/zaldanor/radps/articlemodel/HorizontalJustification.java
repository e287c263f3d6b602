package au.com.zaldanor.radps.articlemodel;

/**
 * Where content narrower than its frame is placed horizontally.
 */
public enum HorizontalJustification {
}
