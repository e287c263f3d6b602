package au.com.zaldanor.radps.push;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import au.com.zaldanor.radps.MainApplication;
import au.com.zaldanor.radps.R;
import au.com.zaldanor.radps.configuration.SettingsService;
import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import javax.inject.Inject;

public class RegistrationIntentService extends IntentService {

    /**
     * Each entry is subscribed as "/topics/" plus the name.
     */
    private static final String[] TOPICS = {"global"};

    @Inject SettingsService _settingsService;
    @Inject PushService _pushService;

    public RegistrationIntentService() {
        // This name labels the IntentService worker thread.
        super("RegIntentService");
        // The system creates this service, so its fields are injected here.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Only isPushEnabled is checked here. When it is false nothing is broadcast, so
        // PushService's in-progress flag stays set.
        if(_settingsService.isPushEnabled()) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

            try {
                // Initially this call goes out to the network to retrieve the token
                InstanceID instanceID = InstanceID.getInstance(this);
                // getToken blocks on the worker thread and may go to the network.
                String token = instanceID.getToken(getString(R.string.dps_gcm_sender_key),
                        GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

                DpsLog.d(DpsLogCategory.PUSH, "GCM Registration Token: %s", token);

                // The token reaches analytics before topic subscription. If subscription throws,
                // the token stays set while the flag below is written false.
                sendRegistrationToServer(token);

                // Subscribe to topic channels
                subscribeTopics(token);

                // Record that the generated token has been handed over.
                sharedPreferences.edit().putBoolean("pushTokenSentToServer", true).apply();
            } catch (Exception e) {
                // Any exception, including the IOException from subscribeTopics, lands here and
                // records the token as not sent.
                DpsLog.d(DpsLogCategory.PUSH, e, "Failed to complete token refresh");
                // If an exception happens while fetching the new token or updating our registration data,
                // this ensures that we'll attempt the update at a later time.
                sharedPreferences.edit().putBoolean("pushTokenSentToServer", false).apply();
            }

            // Notify listeners that registration has completed.
            Intent registrationComplete = new Intent("PushRegistrationComplete");
            // The broadcast goes out on both success and failure. The receiver reads the flag from
            // preferences, so the apply() above must come first.
            LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
        }
    }

    /**
     * Hands the registration token to the push service.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        _pushService.setGcmToken(token);
    }

    /**
     * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
     *
     * @param token GCM token
     * @throws IOException if unable to reach the GCM PubSub service
     */
    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            // No extras are passed with the subscription.
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
}
