// Stand-in for Firebase Analytics, which can't work here without the maker's Firebase project: it
// records what it is given, so that a run or a test can read the events and user properties.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    /** Events logged while collection is enabled, in order: name and parameters. */
    public final List<Map.Entry<String, Bundle>> events = new ArrayList<>();
    public final Map<String, String> userProperties = new HashMap<>();
    private boolean enabled = true;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized void resetAnalyticsData() {
        events.clear();
        userProperties.clear();
    }

    public synchronized void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    public synchronized void logEvent(String name, Bundle params) {
        if (enabled) {
            events.add(new java.util.AbstractMap.SimpleImmutableEntry<>(name, params));
        }
    }
}
