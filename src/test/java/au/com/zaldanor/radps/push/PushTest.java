package au.com.zaldanor.radps.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import au.com.zaldanor.radps.R;
import au.com.zaldanor.radps.TestMainApplication;
import au.com.zaldanor.radps.collectionview.CollectionActivity;

import com.adobe.mobile.Config;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GcmListenerService;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push: the app's start registers an opted-in user with GCM (stand-ins in stubs/), and a delivered message
 * becomes a notification that opens CollectionActivity. The device is given Play services, and the user's
 * push choice is saved before the app starts.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = PushTest.OptedInApplication.class,
		shadows = PushTest.ShadowPlayServicesPresent.class)
public class PushTest
{
	@Test
	public void startOfTheAppRegistersTheTokenWithAnalytics() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull("the app's start started no service", started);
		assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());

		// Robolectric does not run started services: run this one as the system would.
		ServiceController<RegistrationIntentService> controller =
				Robolectric.buildService(RegistrationIntentService.class, started).create();
		controller.get().onHandleIntent(started);
		controller.destroy();
		// The analytics handler and the local broadcast run on the main looper.
		shadowOf(Looper.getMainLooper()).idle();

		String token = InstanceID.getInstance(app).getToken(app.getString(R.string.dps_gcm_sender_key),
				GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
		assertEquals(token, Config.getPushIdentifier());
		assertTrue(GcmPubSub.getInstance(app).getSubscribedTopics().contains("/topics/global"));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pushTokenSentToServer", false));
	}

	@Test
	public void aDeliveredMessageShowsANotificationThatOpensTheCollection()
	{
		Application app = RuntimeEnvironment.getApplication();
		DpsGcmListenerService listener = Robolectric.buildService(DpsGcmListenerService.class).create().get();
		Bundle data = new Bundle();
		data.putString("message", "A new issue is out");
		data.putString("adb_m_id", "m-42");
		GcmListenerService.deliver(listener, "/topics/global", data);

		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(0);
		assertNotNull("no notification was posted", notification);
		assertEquals("A new issue is out", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(app.getString(R.string.dps_push_title),
				notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(CollectionActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals("A new issue is out", opens.getStringExtra("message"));
		assertEquals("m-42", opens.getStringExtra("adb_m_id"));
	}

	/**
	 * The app, with the user's push choice (the preference PushService reads) saved as "yes" before it starts.
	 */
	public static class OptedInApplication extends TestMainApplication
	{
		@Override
		public void onCreate()
		{
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putBoolean(getString(R.string.dps_push_notifications_key), true).commit();
			super.onCreate();
		}
	}

	/**
	 * A device with Play services: the host has none, so PushService would not register.
	 */
	@Implements(value = GoogleApiAvailability.class, isInAndroidSdk = false)
	public static class ShadowPlayServicesPresent
	{
		@Implementation
		protected int isGooglePlayServicesAvailable(Context context)
		{
			return ConnectionResult.SUCCESS;
		}
	}
}
