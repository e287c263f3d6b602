package au.com.zaldanor.radps.analytics;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.adobe.mobile.MobilePrivacyStatus;

/**
 * Hands AnalyticsEvents (Message what = 1, obj = the event) to the analytics library, one at a
 * time and in order. It runs on the main looper, since the first event can come from any thread,
 * one that may have no looper or end soon after.
 */
public class AnalyticsEventHandler extends Handler
{
	public AnalyticsEventHandler()
	{
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg)
	{
		if (msg.what != 1)
		{
			return;
		}

		AnalyticsEvent event = (AnalyticsEvent) msg.obj;
		switch (event.type)
		{
			case SET_PRIVACY:
				Config.setPrivacyStatus(event.configValue ? MobilePrivacyStatus.OPT_IN : MobilePrivacyStatus.OPT_OUT);
				break;
			case SET_PUSH_IDENTIFIER:
				Config.setPushIdentifier(event.pushIdentifier);
				break;
			case ACTION:
			case MEDIA:
				Analytics.trackAction(event.eventName, event.eventData);
				break;
			case STATE:
				Analytics.trackState(event.additionalStateName != null ? event.additionalStateName : event.eventName, event.eventData);
				break;
			case APP_LAUNCH:
				Config.setContext(event.context);
				break;
			case APP_RESUME:
				Config.collectLifecycleData(event.activity);
				break;
			case APP_PAUSE:
				Config.pauseCollectingLifecycleData();
				break;
			default:
				DpsLog.w(DpsLogCategory.ANALYTICS, "Unhandled analytics event type: %s", event.type);
				break;
		}
	}
}
