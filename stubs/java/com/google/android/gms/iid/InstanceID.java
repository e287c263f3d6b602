/*
 * STAND-IN for the Google Play services class com.google.android.gms.iid.InstanceID (not served
 * to this build). It has only what the app calls. The token is a random UUID made on first use and
 * kept in the app's shared preferences, so the app gets the same token each time.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/**
 * Hands out the app's push token.
 */
public class InstanceID {

    private static final String PREFERENCES_NAME = "com.google.android.gms.iid.stand-in";
    private static final String TOKEN_KEY = "token";

    private final Context _context;

    private InstanceID(Context context) {
        _context = context.getApplicationContext();
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /**
     * Returns the app's token, making and keeping one on the first call.
     *
     * @param authorizedEntity the sender id
     * @param scope the token scope (GoogleCloudMessaging.INSTANCE_ID_SCOPE)
     * @param extras unused
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        synchronized (InstanceID.class) {
            SharedPreferences preferences = _context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            String token = preferences.getString(TOKEN_KEY, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                preferences.edit().putString(TOKEN_KEY, token).commit();
            }
            return token;
        }
    }
}
