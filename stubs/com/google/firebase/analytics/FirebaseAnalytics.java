// Stand-in for Firebase Analytics: nothing is sent anywhere; the user id, user properties and
// events are recorded in order so that a test can read what the SDK was given.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    /** Each call as "userId id", "userProperty name value" or "name params", in order. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void setUserId(String id) {
        events.add("userId " + id);
    }

    public void setUserProperty(String name, String value) {
        events.add("userProperty " + name + " " + value);
    }

    public void logEvent(String name, Bundle params) {
        events.add(name + " " + params);
    }
}
