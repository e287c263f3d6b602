/*
 * Names which target a gesture goes to: WEBVIEW, CENTRAL or UNKNOWN.
 */
package au.com.zaldanor.radps.webview;

public enum GestureTarget {
    WEBVIEW,
    CENTRAL,
    UNKNOWN;
}
