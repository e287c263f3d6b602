package au.com.zaldanor.radps.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import au.com.zaldanor.radps.analytics.AnalyticsTracker;
import au.com.zaldanor.radps.articlemodel.parser.OverlayType;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Hands links that the app does not show itself to the system, which opens them in another app.
 */
@Singleton
public class ExternalIntentHandler
{
	@Inject Context _context;
	@Inject AnalyticsTracker _tracker;

	@Inject
	public ExternalIntentHandler()
	{
	}

	/**
	 * @return false when no app can view the uri.
	 */
	public boolean handleUri(Uri uri)
	{
		try
		{
			_context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return true;
		}
		catch (ActivityNotFoundException e)
		{
			return false;
		}
	}

	/**
	 * As handleUri, and tracks the link of the overlay (its id may be null) as a URL click to the device's apps.
	 */
	public boolean handleUriWithAnalytics(Uri uri, String overlayId, OverlayType overlayType)
	{
		boolean handled = handleUri(uri);
		if (handled)
		{
			Map<String, Object> overlay = new HashMap<String, Object>();
			overlay.put("dps.rich.type", overlayType);
			if (overlayId != null)
				overlay.put("dps.rich.id", overlayId);
			_tracker.trackURLClick(uri.toString(), AnalyticsTracker.UrlDestination.IN_DEVICE_BROWSER, overlay);
		}
		return handled;
	}
}
