// Stand-in for the AppsFlyer SDK's AppsFlyerLib: nothing is sent anywhere; init, start, events and
// the uninstall token are recorded in order so that a test can read what the SDK was given.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    /** Each call as "init devKey", "startTracking", "sendDeepLinkData", "uninstallToken token" or "name values". */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        events.add("init " + devKey);
        return this;
    }

    public void startTracking(Application application) {
        events.add("startTracking");
    }

    public void sendDeepLinkData(Activity activity) {
        events.add("sendDeepLinkData");
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(eventName + " " + eventValues);
    }

    public void updateServerUninstallToken(Context context, String token) {
        events.add("uninstallToken " + token);
    }

    /** The install's AppsFlyer id, fixed for the stand-in ("time-random" as AppsFlyer forms it). */
    public String getAppsFlyerUID(Context context) {
        return "1000000000000-1000000000000000000";
    }
}
