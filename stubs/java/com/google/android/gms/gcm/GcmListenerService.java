/*
 * STAND-IN for the Google Play services GCM library class of the same name (not served to this
 * build). It has only what the app calls, plus deliver(), which plays the part of the push
 * servers: it hands a message to a listener service instance.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Base of the app's push listener service. A message reaches the subclass through
 * {@link #onMessageReceived(String, Bundle)}; in this stand-in only {@link #deliver} sends one.
 */
public abstract class GcmListenerService extends Service {

    /**
     * Called for each delivered message.
     *
     * @param from sender of the message (a sender id, or "/topics/..." for a topic message)
     * @param data the message's key/value pairs
     */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Delivers a message to the given listener service, on the calling thread.
     *
     * @param service a created listener service (e.g. from Robolectric.setupService)
     * @param from sender of the message
     * @param data the message's key/value pairs
     */
    public static void deliver(GcmListenerService service, String from, Bundle data) {
        service.onMessageReceived(from, data);
    }
}
