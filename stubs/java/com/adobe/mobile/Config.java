/*
 * STAND-IN for the analytics SDK class com.adobe.mobile.Config. The SDK is served, but it is the
 * maker's own package, so the served jar is not used. It keeps the last value of each setting and
 * the lifecycle state so a run or test can read them.
 */
package com.adobe.mobile;

import android.app.Activity;
import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Analytics service settings (context, privacy status, push identifier) and lifecycle collection.
 */
public final class Config {

    private static volatile Context _context;
    private static volatile MobilePrivacyStatus _privacyStatus;
    private static volatile String _pushIdentifier;
    private static volatile Activity _lifecycleActivity;
    private static final AtomicInteger _lifecycleStarts = new AtomicInteger();

    private Config() {
    }

    public static void setContext(Context context) {
        _context = context;
    }

    public static void setPrivacyStatus(MobilePrivacyStatus status) {
        _privacyStatus = status;
    }

    public static void setPushIdentifier(String registrationId) {
        _pushIdentifier = registrationId;
    }

    /**
     * Starts (or resumes) lifecycle collection for the activity that came to the front.
     */
    public static void collectLifecycleData(Activity activity) {
        _lifecycleActivity = activity;
        _lifecycleStarts.incrementAndGet();
    }

    /**
     * Pauses lifecycle collection when the activity goes to the back.
     */
    public static void pauseCollectingLifecycleData() {
        _lifecycleActivity = null;
    }

    /** Stand-in only: the last context set (null if none). */
    public static Context getContext() {
        return _context;
    }

    /** The last privacy status set (null if none). */
    public static MobilePrivacyStatus getPrivacyStatus() {
        return _privacyStatus;
    }

    /** Stand-in only: the last push identifier set (null if none). */
    public static String getPushIdentifier() {
        return _pushIdentifier;
    }

    /** Stand-in only: the activity lifecycle data is collected for, or null while paused. */
    public static Activity getLifecycleActivity() {
        return _lifecycleActivity;
    }

    /** Stand-in only: how many times collectLifecycleData was called. */
    public static int getLifecycleStarts() {
        return _lifecycleStarts.get();
    }
}
