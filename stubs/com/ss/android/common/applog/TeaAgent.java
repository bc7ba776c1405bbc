// Stand-in for ByteDance's TeaAgent (com.ss.android.common.applog.TeaAgent, the Toutiao ad
// tracking SDK): only the event call that TeaAgentHelper makes. Nothing is sent anywhere; each
// event is recorded in order so that a test can read what the SDK was given.
package com.ss.android.common.applog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class TeaAgent {
    /** Each event as "name" or "name {params}", in the order given. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void onEventV3(String event, JSONObject params) {
        events.add(params == null ? event : event + " " + params);
    }
}
