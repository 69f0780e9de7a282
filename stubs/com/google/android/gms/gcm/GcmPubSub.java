// Stand-in for Google Cloud Messaging (com.google.android.gms.gcm): topic subscriptions, kept in
// memory per token. No messaging service is reached.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * Subscribes and unsubscribes a token to "/topics/..." names. The subscriptions live in memory
 * for the life of the process; {@link #getTopics(String)} reads them back, since no server sees
 * them.
 */
public class GcmPubSub {

    private static final Pattern TOPIC_NAME = Pattern.compile("/topics/[a-zA-Z0-9-_.~%]{1,900}");

    private static GcmPubSub sInstance;

    private final Map<String, Set<String>> mTopicsByToken = new HashMap<>();

    private GcmPubSub() {
    }

    public static synchronized GcmPubSub getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GcmPubSub();
        }
        return sInstance;
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        check(registrationToken, topic);
        synchronized (mTopicsByToken) {
            Set<String> topics = mTopicsByToken.get(registrationToken);
            if (topics == null) {
                topics = new TreeSet<>();
                mTopicsByToken.put(registrationToken, topics);
            }
            topics.add(topic);
        }
    }

    public void unsubscribe(String registrationToken, String topic) throws IOException {
        check(registrationToken, topic);
        synchronized (mTopicsByToken) {
            Set<String> topics = mTopicsByToken.get(registrationToken);
            if (topics != null) {
                topics.remove(topic);
            }
        }
    }

    /** The topics the token is subscribed to now, in name order. */
    public static Set<String> getTopics(String registrationToken) {
        GcmPubSub pubSub = getInstance(null);
        synchronized (pubSub.mTopicsByToken) {
            Set<String> topics = pubSub.mTopicsByToken.get(registrationToken);
            return topics == null ? Collections.<String>emptySet() : new TreeSet<>(topics);
        }
    }

    private static void check(String registrationToken, String topic) {
        if (registrationToken == null || registrationToken.isEmpty()) {
            throw new IllegalArgumentException("Invalid registration token: " + registrationToken);
        }
        if (topic == null || !TOPIC_NAME.matcher(topic).matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
    }
}
