// Stand-in for the Adjust SDK's Adjust: nothing is sent anywhere; start, sessions, the push token
// and events are recorded in order so that a test can read what the SDK was given. Its presence
// also switches on AdjustHelper's Class.forName branches.
package com.adjust.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Adjust {
    /** Each call as "onCreate appToken environment", "onResume", "onPause", "pushToken token" or the event. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void onCreate(AdjustConfig config) {
        events.add("onCreate " + config.appToken + " " + config.environment);
    }

    public static void onResume() {
        events.add("onResume");
    }

    public static void onPause() {
        events.add("onPause");
    }

    public static void setPushToken(String token, Context context) {
        events.add("pushToken " + token);
    }

    /**
     * No Adjust server ever answers here, so there is no adid: empty (the real SDK gives null then),
     * so that a request carrying it still signs and sends every key.
     */
    public static String getAdid() {
        return "";
    }

    public static void trackEvent(AdjustEvent event) {
        events.add(event.toString());
    }
}
