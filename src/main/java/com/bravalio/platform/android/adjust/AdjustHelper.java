/*
 * Connects the app to the Adjust attribution SDK through static methods, each of which first looks
 * up the Adjust class so that a build without the SDK only logs "no adjust sdk" instead of
 * crashing. initAdjust must run first: it configures the SDK, forwards activity resume and pause
 * to it, and listens for attribution changes, caching each new adid and reporting it to the
 * platform server. Purchase and custom events share a lazily created AdjustEventCode and attach
 * the current user id and device id as a JSON callback parameter.
 */
package com.bravalio.platform.android.adjust;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class AdjustHelper {
    /**
     * Created on the first purchaseTrack or eventTrack call and reused afterwards to look up the
     * token passed to AdjustEvent.
     */
    private static AdjustEventCode mAdjustEventCode;
    /**
     * Last adid seen, filled either by the attribution listener or by getAdjsutID; a null or empty
     * value means the SDK is asked again.
     */
    private static String mAdjustID;

    private static void log(String message) {
        XinydUtils.logE("AdjustHelper: " + message);
    }

    public static void initAdjust(final Application application, String appToken, boolean isSandbox) {
        // Class.forName throws ClassNotFoundException when the SDK is absent; that and any other
        // exception from the setup lands in the catch and is only logged.
        try {
            Class.forName("com.adjust.sdk.Adjust");
            String environment;
            if (isSandbox) {
                environment = "sandbox";
            } else {
                environment = "production";
            }
            // The last argument lets the SUPRESS log level take effect, so it is true exactly in
            // production, which is the mode that sets SUPRESS below.
            AdjustConfig config = new AdjustConfig(application, appToken, environment, !isSandbox);
            if (isSandbox) {
                config.setLogLevel(LogLevel.VERBOSE);
            } else {
                config.setLogLevel(LogLevel.SUPRESS);
            }
            //获取adid
            config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                @Override
                public void onAttributionChanged(AdjustAttribution adjustAttribution) {
                    String adid = adjustAttribution.adid;
                    // Skips the server call when the adid matches the cached one; an empty adid is
                    // also ignored, so the cache is never cleared here.
                    if (!TextUtils.isEmpty(mAdjustID) && mAdjustID.equals(adid)) {
                        return;
                    } else {
                        if (!TextUtils.isEmpty(adid)) {
                            mAdjustID = adid;
                            updateDeviceAdjustID(adid);
                        }
                    }
                }
            });
            Adjust.onCreate(config);
            // The SDK is told about each resume and pause so it can track sessions; no other
            // lifecycle event is forwarded.
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    Adjust.onResume();
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    Adjust.onPause();
                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        } catch (Exception e) {
            log("no adjust sdk");
        }
    }


    public static void uninstallTrack(Context context, String token) {
        try {
            Class.forName("com.adjust.sdk.Adjust");
            Adjust.setPushToken(token, context);
        } catch (Exception e) {
            log("no adjust sdk");
        }
    }


    /**
     * Returns the cached adid, else asks the SDK and caches whatever it returns; an empty string
     * comes back only when the lookup throws, and a null or empty SDK answer is asked for again on
     * the next call.
     */
    public static String getAdjsutID() {
        if(!TextUtils.isEmpty(mAdjustID)) {
            return mAdjustID;
        }
        try {
            Class.forName("com.adjust.sdk.Adjust");
            mAdjustID = Adjust.getAdid();
            return mAdjustID;
        } catch (Exception e) {
            log("no adjust sdk");
        }
        return "";
    }

    private static void updateDeviceAdjustID(final String adjustID){
        // Sends the id at once on a background thread if the package info step has finished; if it
        // is still running, waits and retries; if neither flag is set the id is not sent.
        if(Constant.isGetGamePackageInfoFinished){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HashMap<String, String> params  = new HashMap<String, String>();
                        params.put("adjust_id", adjustID);
                        String ret  = XinydUtils.makeRequest(Constant.platformURL, params, "update_device_adjust_id");
                        XinydUtils.logE("update_device_adjust_id result: "+ret);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else if(Constant.isGetGamePackageInfoIng){
            new Thread(){
                @Override
                public void run() {
                    // The loop sleeps at least once for 500 ms and keeps sleeping, up to 21 times,
                    // only while the in-progress flag is false; the recursive call then re-checks
                    // both flags, so while the step is still running this repeats every 500 ms.
                    int n = 0;
                    do {
                        try {
                            Thread.sleep(500);
                            n++;
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }while (!Constant.isGetGamePackageInfoIng && n <= 20);
                    updateDeviceAdjustID(adjustID);
                }
            }.start();
        }

    }

    public static void purchaseTrack(double revenue, String orderId) {
        try {
            Class.forName("com.adjust.sdk.Adjust");
            if (mAdjustEventCode == null) {
                mAdjustEventCode = new AdjustEventCode();
            }
            // Revenue is always reported in USD, and the order id is set on the event alongside
            // the callback JSON.
            AdjustEvent event = new AdjustEvent(mAdjustEventCode.getCode("adjust_purchase"));
            event.setRevenue(revenue, "USD");
            event.setOrderId(orderId);

            // Because order_sn is always put, callback_params is always attached here; for order
            // o1, user 42 and device d1 it holds the keys order_sn, uid and device_id.
            JSONObject json = new JSONObject();
            json.put("order_sn", orderId);
            if (Constant.CURRENT_USER != null && !TextUtils.isEmpty(Constant.CURRENT_USER.getUserId())) {
                json.put("uid", Constant.CURRENT_USER.getUserId());
            }
            if(!TextUtils.isEmpty(Constant.deviceID)){
                json.put("device_id", Constant.deviceID);
            }
            if (json.length() != 0) {
                event.addCallbackParameter("callback_params", json.toString());
            }

            Adjust.trackEvent(event);
        } catch (Exception e) {
            log("no adjust sdk");
        }

    }


    public static void eventTrack(String eventName, JSONObject data) {
        try {
            Class.forName("com.adjust.sdk.Adjust");
            if (mAdjustEventCode == null) {
                mAdjustEventCode = new AdjustEventCode();
            }
            XinydUtils.logE("adjust eventTrack eventName: " + eventName);
            // An empty code means no mapping, and the raw event name is then used as the Adjust
            // event token.
            String eventCode = mAdjustEventCode.getCode(eventName);
            XinydUtils.logE("adjust eventTrack eventCode: " + eventCode);
            if (TextUtils.isEmpty(eventCode)) {
                eventCode = eventName;
            }

            AdjustEvent event = new AdjustEvent(eventCode);

            if (data != null && data.length() > 0) {
                // Each key of data becomes its own callback parameter, with non-string values
                // turned into strings by optString; for {"level":5} the event gets level = "5".
                Iterator<String> iter = data.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    event.addCallbackParameter(key, data.optString(key));
                }
            }

            // Unlike purchaseTrack, this JSON starts empty, so callback_params is left out when
            // neither a user id nor a device id is known.
            JSONObject json = new JSONObject();
            if (Constant.CURRENT_USER != null && !TextUtils.isEmpty(Constant.CURRENT_USER.getUserId())) {
                json.put("uid", Constant.CURRENT_USER.getUserId());
            }
            if(!TextUtils.isEmpty(Constant.deviceID)){
                json.put("device_id", Constant.deviceID);
            }
            if (json.length() != 0) {
                event.addCallbackParameter("callback_params", json.toString());
            }

            Adjust.trackEvent(event);
        } catch (Exception e) {
            log("no adjust sdk");
        }
    }

}
