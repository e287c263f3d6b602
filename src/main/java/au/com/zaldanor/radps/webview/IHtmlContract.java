package au.com.zaldanor.radps.webview;

/**
 * Exposed methods to allow the hosted HTML content to interact with the app.
 */
public interface IHtmlContract {

    /**
     * Check whether is viewer capable of swiping and navigating using the WebView.
     *
     * @return True if enabled otherwise false.
     */
    @SuppressWarnings("UnusedDeclaration") // This method is called via JavaScript
    boolean isViewerNavigationEnabled();

}
