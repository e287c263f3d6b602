package au.com.zaldanor.radps.webview;

/**
 * Interface for a JavaScript event handler.
 */
public interface JavascriptEventHandler {

    /**
     * Called when a JavaScript aware event or callback is said to have been fired.
     *
     * @param eventType      the type of the event that was fired.
     * @param contentX       the x coordinate within the content context.
     * @param contentY       the y coordinate within the content context.
     * @param viewportWidth  the width of the interactive area within the content context.
     * @param viewportHeight the height of the interactive area within the content context.
     * @param consumed       whether the event was consumed by the content.
     */
    void onJSEvent(String eventType, int contentX, int contentY, int viewportWidth, int viewportHeight, boolean consumed);

    /**
     * Asks whether the window can be scrolled in either or both x and y axes.
     *
     * @param contentX       the x coordinate within the content context.
     * @param contentY       the y coordinate within the content context.
     * @param viewportWidth  the x value passed along with the coordinates.
     * @param viewportHeight the y value passed along with the coordinates.
     * @return               True if can scroll, False else.
     */
    boolean canScroll(int contentX, int contentY, int viewportWidth, int viewportHeight);
}
