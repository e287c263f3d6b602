package au.com.zaldanor.radps.analytics;

import android.app.Activity;
import android.content.Context;

import au.com.zaldanor.radps.model.enums.Orientation;

import java.util.Map;

/**
 * One call for the analytics library, built by AnalyticsTracker and carried to
 * AnalyticsEventHandler in a Message. Which fields are used depends on the type.
 */
public class AnalyticsEvent
{
	public enum EventType
	{
		SET_PRIVACY,
		SET_PUSH_IDENTIFIER,
		ACTION,
		STATE,
		MEDIA,
		APP_LAUNCH,
		APP_RESUME,
		APP_PAUSE
	}

	public EventType type;
	/**
	 * The action, state or media event name.
	 */
	public String eventName;
	/**
	 * The context data; null for events that carry none.
	 */
	public Map<String, Object> eventData;
	/**
	 * For a STATE: the page name the state is tracked under (null means the event name).
	 */
	public String additionalStateName;
	/**
	 * For SET_PRIVACY: true when the user is opted in.
	 */
	public boolean configValue;
	/**
	 * For SET_PUSH_IDENTIFIER.
	 */
	public String pushIdentifier;
	/**
	 * For APP_LAUNCH.
	 */
	public Context context;
	/**
	 * For APP_RESUME.
	 */
	public Activity activity;

	public AnalyticsEvent(EventType type)
	{
		this.type = type;
	}

	public AnalyticsEvent(EventType type, String eventName, Map<String, Object> eventData)
	{
		this.type = type;
		this.eventName = eventName;
		this.eventData = eventData;
	}

	public AnalyticsEvent(EventType type, String eventName, Map<String, Object> eventData, String additionalStateName)
	{
		this(type, eventName, eventData);
		this.additionalStateName = additionalStateName;
	}

	/**
	 * Adds "dps.device.network" ("Online" or "Offline") to the context data, if there is any.
	 */
	public void addNetwork(boolean isOnline)
	{
		if (eventData != null)
		{
			eventData.put("dps.device.network", isOnline ? "Online" : "Offline");
		}
	}

	/**
	 * Adds "dps.device.orientation" ("Landscape" or "Portrait") to the context data, if there is any.
	 */
	public void addOrientation(Orientation orientation)
	{
		if (eventData != null && orientation != null)
		{
			eventData.put("dps.device.orientation", orientation == Orientation.LANDSCAPE ? "Landscape" : "Portrait");
		}
	}
}
