/*
 * Wraps Firebase Analytics behind static methods that do nothing when Constant.channel is
 * non-empty. initialize must run first to fill the shared analytics field and to set the device ID
 * as the user ID. setUserProperty and logEvent then forward to that field, logging instead of
 * throwing if the Firebase class or the field is missing. logPlatformEvent fetches a list of
 * events for the current user on a background thread and replays each one through logEvent.
 */
package com.bravalio.platform.android.firebase;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class Analytic {
    /**
     * Null until initialize runs with an empty channel; the other methods read it without checking
     * it first.
     */
    private static FirebaseAnalytics analytics;

    public static void initialize(Context context){
        if(!TextUtils.isEmpty(Constant.channel)){
            return;
        }
        analytics = FirebaseAnalytics.getInstance(context);
        analytics.setUserId(Constant.deviceID);
    }
    public static void setUserProperty(String key, String value){
        if(!TextUtils.isEmpty(Constant.channel)){
            return;
        }
        try{
            // Throws ClassNotFoundException when the Firebase library is absent; that, and a null
            // analytics field after a skipped initialize, both end in the catch below.
            Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            analytics.setUserProperty(key, value);
        }catch (Exception e){
            XinydUtils.logE("firebase analytic init failed");
        }
    }
    public static void logEvent(String eventName, Bundle bundle){
        if(!TextUtils.isEmpty(Constant.channel)){
            return;
        }
        try{
            Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            analytics.logEvent(eventName, bundle);
        }catch (Exception e){
            XinydUtils.logE("firebase analytic init failed");
        }
    }

    public static void logPlatformEvent(){
        // No request is made without a logged-in user id.
        if(TextUtils.isEmpty(Constant.CURRENT_USER.getUserId())){
            return;
        }
        // Runs on a new thread so the network request stays off the caller's thread; logEvent is
        // therefore also called from that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String,String> params = new HashMap<>();
                params.put("uid",Constant.CURRENT_USER.getUserId());

                try {
                    String result = XinydUtils.makeRequest(Constant.platformURL,params,"get_backend_event");
                    XinydUtils.logE("get_backend_event: " + result);
                    JSONObject response = new JSONObject(result);
                    // A missing error_code reads as -1, so only an explicit 0 goes on;
                    // getJSONArray throws when event_list is absent, which lands in the catch.
                    int error_code = response.optInt("error_code",-1);
                    if(error_code == 0){
                        JSONArray event_list = response.getJSONArray("event_list");
                        if(event_list != null){
                            for(int i = 0; i< event_list.length();i++){
                                JSONObject event = event_list.getJSONObject(i);
                                String event_name = event.optString("event_name","");
                                String event_value = event.optString("event_value","");
                                if(TextUtils.isEmpty(event_name) || TextUtils.isEmpty(event_value)){
                                    continue;
                                }
                                // event_value holds a JSON object encoded as a string; a malformed
                                // one throws here and stops all remaining events in the list.
                                JSONObject value = new JSONObject(event_value);
                                Bundle bundle = new Bundle();
                                Iterator<String> it = value.keys();
                                while (it.hasNext()) {

                                    String key = it.next();
                                    // Only the key named value is stored as a double, with 0 if it
                                    // is not numeric; for example
                                    // {"value":"4.99","currency":"USD"} yields value=4.99 as a
                                    // double and currency="USD" as a string.
                                    if(key.equals("value")){
                                        bundle.putDouble(key,value.optDouble(key,0));
                                    }else{
                                        bundle.putString(key,value.optString(key,""));
                                    }
                                }
                                logEvent(event_name,bundle);
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }
}
