/*
 * STAND-IN for the Google Play services GCM library class of the same name (not served to this
 * build). It has only what the app calls; subscriptions are kept in memory so a run or test can
 * read them.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Topic subscriptions of the app's push token. There is one instance per process.
 */
public class GcmPubSub {

    private static final GcmPubSub INSTANCE = new GcmPubSub();

    private final Set<String> _topics = Collections.synchronizedSet(new LinkedHashSet<String>());

    private GcmPubSub() {
    }

    public static GcmPubSub getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Subscribes the token to a topic ("/topics/name"). The stand-in only records the topic.
     */
    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        _topics.add(topic);
    }

    /**
     * Stand-in only: the topics subscribed so far, in subscription order.
     */
    public Set<String> getSubscribedTopics() {
        synchronized (_topics) {
            return new LinkedHashSet<String>(_topics);
        }
    }
}
