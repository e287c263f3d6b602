/*
 * STAND-IN for the Google Play services GCM library class of the same name (not served to this
 * build). It has only what the app uses: the token scope constant.
 */
package com.google.android.gms.gcm;

/**
 * Holds the scope under which the app asks InstanceID for its push token.
 */
public final class GoogleCloudMessaging {

    /** Scope of a push messaging token, as passed to InstanceID.getToken. */
    public static final String INSTANCE_ID_SCOPE = "GCM";

    private GoogleCloudMessaging() {
    }
}
