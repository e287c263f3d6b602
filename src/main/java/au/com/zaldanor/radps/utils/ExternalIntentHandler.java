package au.com.zaldanor.radps.utils;

import android.net.Uri;

import au.com.zaldanor.radps.articlemodel.parser.OverlayType;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Hands links that the app does not show itself to the system.
 */
@Singleton
public class ExternalIntentHandler
{
	@Inject
	public ExternalIntentHandler()
	{
	}

	public boolean handleUri(Uri uri)
	{
		return false;
	}

	public boolean handleUriWithAnalytics(Uri uri, String overlayId, OverlayType overlayType)
	{
		return handleUri(uri);
	}
}
