package au.com.zaldanor.radps.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import au.com.zaldanor.radps.MainApplication;
import au.com.zaldanor.radps.R;
import au.com.zaldanor.radps.analytics.AnalyticsTracker;
import au.com.zaldanor.radps.configuration.SettingsService;
import au.com.zaldanor.radps.debug.log.DpsLog;
import au.com.zaldanor.radps.debug.log.DpsLogCategory;
import au.com.zaldanor.radps.signal.PropertyChange;
import au.com.zaldanor.radps.signal.Signal;
import au.com.zaldanor.radps.utils.NetworkUtils;
import au.com.zaldanor.radps.utils.PreferencesService;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * There is one instance per graph, so the receiver and network handler below are registered once.
 */
@Singleton
public class PushService {

    @Inject SettingsService _settingsService;
    @Inject AnalyticsTracker _analyticsTracker;
    @Inject PreferencesService _preferencesService;
    @Inject NetworkUtils _networkUtils;

    private boolean _isReceiverRegistered = false;
    private final AtomicBoolean _isInitialized = new AtomicBoolean(false);

    AtomicBoolean _isPlayServiceAvailable = null;
    private Boolean _isUserOptedIn = null;

    @Inject
    public PushService(){
        // This self-injection fills the fields the checks below read, before the adapter's
        // injectMembers runs.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        // In preview, or with push disabled, neither the receiver nor the network handler is
        // attached.
        if(!_settingsService.isPreview() && _settingsService.isPushEnabled()){
            registerReceiver();
            // listen for network changes so we can re-trigger a push service registration
            // if we come back online
            _networkUtils.getNetworkChangedSignal().add(_networkChangedHandler);
        }
    }

    /**
     * compareAndSet lets only one caller start RegistrationIntentService. The flag is cleared on
     * Play services failure, on opt-out and on a failed registration broadcast, so a later call
     * can retry.
     */
    private void registerAppWithGcm(){
        // make sure we only get called once
        if(_isInitialized.compareAndSet(false, true)) {
            // Only attempt to register with GCM if Google Play services is available.
            if (isPlayServicesAvailable()) {
                Intent intent = new Intent(MainApplication.getAppContext(), RegistrationIntentService.class);
                MainApplication.getAppContext().startService(intent);
            }else{
                // isPlayServicesAvailable caches its first answer, so once it is false this branch
                // runs on every call.
                _isInitialized.set(false);
            }
        }
    }

    private void registerReceiver(){
        if(!_isReceiverRegistered) {
            // This action string must match the one RegistrationIntentService broadcasts.
            LocalBroadcastManager.getInstance(MainApplication.getAppContext()).registerReceiver(_registrationBroadcastReceiver,
                    new IntentFilter("PushRegistrationComplete"));
        }
        _isReceiverRegistered = true;
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    public boolean isPlayServicesAvailable(){
        // The check runs once per instance and the result is cached. Any error dialog is therefore
        // shown at most once, and only if an activity is current.
        if(_isPlayServiceAvailable == null){
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = apiAvailability.isGooglePlayServicesAvailable(MainApplication.getAppContext());
            if (resultCode != ConnectionResult.SUCCESS) {
                if (apiAvailability.isUserResolvableError(resultCode)) {
                    Activity currentActivity = MainApplication.getCurrentActivity();
                    if(currentActivity != null){
                        // Availability is still recorded as false after the dialog, even if the
                        // user later resolves the error.
                        apiAvailability.getErrorDialog(currentActivity, resultCode, 9000)
                                .show();
                    }
                } else {
                    DpsLog.e(DpsLogCategory.PUSH, "This device is not supported.");
                }
                _isPlayServiceAvailable = new AtomicBoolean(false);
            } else {
                _isPlayServiceAvailable = new AtomicBoolean(true);
            }
        }
        return _isPlayServiceAvailable.get();
    }

    /**
     * Returns if the user has Opted in or out of Push
     */
    public synchronized boolean isUserOptedIn(){
        if(_isUserOptedIn == null){
            setUserPushOptIn(_preferencesService.getBoolean(R.string.dps_push_notifications_key));
        }
        return _isUserOptedIn;
    }

    /**
     * Set if the user has opted in to push
     * @param userOptIn pass null to force evaluation from settings
     */
    public synchronized void setUserPushOptIn(Boolean userOptIn){
        // Null falls back to the settings default: opted in only when not in preview and push is
        // enabled.
        if(userOptIn == null){
            userOptIn = !_settingsService.isPreview() && _settingsService.isPushEnabled();
        }
        // Only a change of value triggers opt-out or registration. Repeating the same value does
        // nothing, unless the next branch applies.
        if(_isUserOptedIn == null || _isUserOptedIn.booleanValue() != userOptIn.booleanValue()) {
            _isUserOptedIn = userOptIn;
            if(!_isUserOptedIn){
                userOptedOut();
            }else{
                registerAppWithGcm();
            }
        }else if(_isUserOptedIn && !_isInitialized.get()){
            registerAppWithGcm();
        }
    }

    /**
     * Update GCM Token
     */
    public void setGcmToken(String token){
        // A null token, sent on opt-out, clears the push identifier.
        _analyticsTracker.setPushIdentifier(token);
    }

    /**
     * Called when the user Opts out of push notifications
     */
    private void userOptedOut(){
        Intent intent = new Intent(MainApplication.getAppContext(), RegistrationIntentService.class);
        MainApplication.getAppContext().stopService(intent);
        setGcmToken(null);
        // Clearing the flag lets a later opt-in start registration again.
        _isInitialized.set(false);
    }

    /**
     * Handler for network changes. Ready in case we need to re-trigger registration
     * with GCM after a network change
     */
    private final Signal.Handler<PropertyChange<NetworkUtils>> _networkChangedHandler = new Signal.Handler<PropertyChange<NetworkUtils>>(){
        @Override
        public void onDispatch(PropertyChange<NetworkUtils> diff) {
            // compare old and new network state. if we've come online
            // and the user wants push notifications, then trigger registration
            NetworkInfo oldNetworkInfo = (NetworkInfo) diff.getOldValue();
            NetworkInfo newNetworkInfo = (NetworkInfo) diff.getNewValue();
            boolean wasOffline = oldNetworkInfo == null || !oldNetworkInfo.isConnected();
            boolean newConnected = newNetworkInfo != null && newNetworkInfo.isConnected();
            // if we were offline and have come online, then we'll
            // re-attempt a push subscription
            if(wasOffline && newConnected){
                DpsLog.d(DpsLogCategory.PUSH, "We're back online. Attempt to register with GCM.");
                // we have reconnected to the network
                // attempt to register with GCM
                setUserPushOptIn(_preferencesService.getBoolean(R.string.dps_push_notifications_key));
            }
        }
    };

    /**
     * Broadcast Receiver for push registration events.
     * Once an push client is successfully registered with the server we can stop listening for network change events
     */
    private final BroadcastReceiver _registrationBroadcastReceiver = new BroadcastReceiver() {
         @Override
         public void onReceive(Context context, Intent intent) {
             SharedPreferences sharedPreferences =
                     PreferenceManager.getDefaultSharedPreferences(context);
             // The key and its meaning are written by RegistrationIntentService before it
             // broadcasts.
             boolean sentToken = sharedPreferences
                     .getBoolean("pushTokenSentToServer", false);
             if (sentToken) {
                 DpsLog.d(DpsLogCategory.PUSH, "Token retrieved and sent to server! You can now use gcm...");
                 // After a successful send the handler is removed, and reconnects no longer
                 // trigger registration.
                 _networkUtils.getNetworkChangedSignal().remove(_networkChangedHandler);
             } else {
                 // Failure clears the flag so the next reconnect or opt-in call can try again.
                 _isInitialized.set(false);
                 DpsLog.w(DpsLogCategory.PUSH, "An error occurred while either fetching the InstanceID token, " +
                         "sending the fetched token to the server or subscribing to the PubSub topic.");
             }
         }
     };
}
