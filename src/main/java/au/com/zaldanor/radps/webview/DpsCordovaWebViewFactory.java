package au.com.zaldanor.radps.webview;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Makes the web views of HTML content; the collection screen holds the one instance.
 */
@Singleton
public class DpsCordovaWebViewFactory
{
	@Inject
	public DpsCordovaWebViewFactory()
	{
	}
}
