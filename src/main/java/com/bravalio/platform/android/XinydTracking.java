/*
 * Sends analytics events to AppsFlyer and, for some of them, to Adjust through AdjustHelper.
 * initTracking registers the AppsFlyer SDK with a listener that only logs, starts tracking and
 * sets up Adjust. Each other static method builds a fresh HashMap of event values and passes it,
 * with Constant.activity, to AppsFlyerLib.getInstance().trackEvent. They read shared static state
 * from Constant (activity, deviceID, channel, CURRENT_USER) at call time, so those values need to
 * be set before an event is sent. Every sender except initTracking catches its own exceptions, so
 * a tracking failure is logged instead of reaching the caller.
 */
package com.bravalio.platform.android;

import android.app.Application;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.bravalio.platform.android.adjust.AdjustHelper;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.XinydDebug;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class XinydTracking {

    private final static String TAG = "XinydTracking";
    private class XinydTrackingEvent {
        public final static String XYD_CREATE_PLAYER = "xyd_create_player";
    }

    // AppsFlyer Key
    private final static String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
    // Adjust app token, a placeholder like the AppsFlyer key and the event tokens in AdjustEventCode
    private final static String ADJUST_APP_TOKEN = "YOUR_ADJUST_APP_TOKEN";

    public static void initTracking( Application application ) {
        // Every callback only writes a log line; the conversion and attribution data are
        // discarded.
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                XinydUtils.logE( "init tracking onConversionDataSuccess" );
            }
            @Override
            public void onConversionDataFail(String errorMessage) {
                XinydUtils.logE( "init tracking onConversionDataFail" );
            }
            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                XinydUtils.logE( "init tracking onAppOpenAttribution" );
            }
            @Override
            public void onAttributionFailure(String errorMessage) {
                XinydUtils.logE( "init tracking onAttributionFailure" );
            }
        };

        // init registers the key and listener and must come before startTracking, which begins
        // tracking for this application.
        AppsFlyerLib.getInstance().init( AF_DEV_KEY, conversionDataListener, application.getApplicationContext() );
        AppsFlyerLib.getInstance().startTracking( application );
        AdjustHelper.initAdjust( application, ADJUST_APP_TOKEN, false );
    }

    public static void loginTracking( XinydUser user ) {
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // A null user still sends the event, with an empty value map; device_id is added only
            // together with uid.
            if ( user != null ) {
                eventValue.put( "uid", user.getUserId() );
                eventValue.put( "device_id", Constant.deviceID );
            }
            AppsFlyerLib.getInstance().trackEvent( Constant.activity, "af_login", eventValue );
            // Adjust receives a fixed event name with no parameters, whatever user was passed.
            AdjustHelper.eventTrack( "adjust_login", null );
        } catch ( Exception e ) {
            XinydDebug.log( TAG, "login Tracking exception", 8 );
        }
    }

    /**
     * Same shape as loginTracking, but under af_complete_registration and adjust_register. Both
     * calls share one try, so if the AppsFlyer call throws, nothing is sent to Adjust.
     */
    public static void registerTracking( XinydUser user ) {
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            if ( user != null ) {
                eventValue.put( "uid", user.getUserId() );
                eventValue.put( "device_id", Constant.deviceID );
            }
            AppsFlyerLib.getInstance().trackEvent( Constant.activity, "af_complete_registration", eventValue );
            AdjustHelper.eventTrack( "adjust_register", null );
        } catch ( Exception e ) {
            XinydDebug.log( TAG, "register Tracking exception", 8 );
        }
    }


    /**
     * Null arguments are left out rather than stored, and each present argument keeps its own
     * slot: passing only param3 yields af_param_3 and af_param_10. af_param_10 is always set to
     * Constant.channel, even when that is null. Unlike login, this event goes only to AppsFlyer.
     */
    public static void createPlayerTracking( String param1, String param2, String param3, String param4 ) {
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            if(param1 != null) {
                eventValue.put("af_param_1", param1);
            }
            if(param2 != null) {
                eventValue.put("af_param_2", param2);
            }
            if(param3 != null) {
                eventValue.put("af_param_3", param3);
            }
            if(param4 != null) {
                eventValue.put("af_param_4", param4);
            }
            eventValue.put("af_param_10", Constant.channel);
            AppsFlyerLib.getInstance().trackEvent( Constant.activity, XinydTrackingEvent.XYD_CREATE_PLAYER, eventValue );
        } catch ( Exception e ) {
            XinydDebug.log( TAG, "createPlayer Tracking exception", 8 );
        }
    }

    public static void playerLevelTenTracking( String param1, String param2, String param3, String param4, String param5 ) {
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // The level is fixed at 10 whatever arguments are passed; the five strings fill
            // af_param_1 to af_param_5 when they are non-null.
            eventValue.put( "af_level", 10 );
            if(param1 != null) {
                eventValue.put("af_param_1", param1);
            }
            if(param2 != null) {
                eventValue.put("af_param_2", param2);
            }
            if(param3 != null) {
                eventValue.put("af_param_3", param3);
            }
            if(param4 != null) {
                eventValue.put("af_param_4", param4);
            }
            if(param5 != null) {
                eventValue.put("af_param_5", param5);
            }
            eventValue.put("af_param_10", Constant.channel);
            AppsFlyerLib.getInstance().trackEvent( Constant.activity, "af_level_achieved", eventValue );
        } catch ( Exception e ) {
            XinydDebug.log( TAG, "playerLevelTen Tracking exception", 8 );
        }
    }

    /**
     * Same layout as playerLevelTenTracking, but without af_level and under
     * af_tutorial_completion.
     */
    public static void playerCompleteTutorial( String param1, String param2, String param3, String param4, String param5 ) {
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            if(param1 != null) {
                eventValue.put("af_param_1", param1);
            }
            if(param2 != null) {
                eventValue.put("af_param_2", param2);
            }
            if(param3 != null) {
                eventValue.put("af_param_3", param3);
            }
            if(param4 != null) {
                eventValue.put("af_param_4", param4);
            }
            if(param5 != null) {
                eventValue.put("af_param_5", param5);
            }
            eventValue.put("af_param_10", Constant.channel);
            AppsFlyerLib.getInstance().trackEvent( Constant.activity, "af_tutorial_completion", eventValue );
        } catch ( Exception e ) {
            XinydDebug.log( TAG, "playerLevelTen Tracking exception", 8 );
        }
    }


    /**
     * revenue is passed through as the given string without parsing, and the currency is always
     * reported as USD. uid and device_id are each added only when non-empty, unlike loginTracking,
     * which adds device_id whenever a user is given.
     */
    public static void purchaseTracking( String revenue, String orderSn ) {
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put( "af_revenue", revenue );
            eventValue.put( "af_currency", "USD" );
            eventValue.put( "order_sn", orderSn );

            if ( Constant.CURRENT_USER != null && !TextUtils.isEmpty( Constant.CURRENT_USER.getUserId() ) )
                eventValue.put( "uid", Constant.CURRENT_USER.getUserId() );
            if ( !TextUtils.isEmpty( Constant.deviceID ) )
                eventValue.put( "device_id", Constant.deviceID );

            AppsFlyerLib.getInstance().trackEvent( Constant.activity, "af_purchase", eventValue );
        } catch ( Exception e ) {
            XinydDebug.log( TAG, "purchase Tracking exception", 8 );
        }
    }

    public static void inviteTracking( String param1, String param2) {
        try {

            Map<String, Object> eventValue = new HashMap<String, Object>();
            // Both parameters are stored even when null, since HashMap accepts null values.
            eventValue.put("af_param_1", param1);
            eventValue.put("af_param_2", param2);
            eventValue.put("af_param_10", Constant.channel);
            AppsFlyerLib.getInstance().trackEvent(Constant.activity, "af_invite", eventValue);
        } catch ( Exception e ) {
            XinydDebug.log( TAG, "invite Tracking exception", 8 );
        }
    }

    /**
     * Sends a generic event to AppsFlyer and Adjust under the caller's name; a null or empty name
     * returns before anything is sent. extras is modified in place: the caller's map gains uid and
     * device_id when they are known. If extras is null and one of those puts runs, the
     * NullPointerException is caught and logged with an empty extras value; if neither put runs,
     * null is passed to trackEvent.
     */
    public static void tracking( String eventName, Map<String, Object> extras ) {
        if ( eventName == null || "".equals( eventName ) )
            return;
        XinydUtils.logE( "af tracking eventName: " + eventName );
        try {
            if ( Constant.CURRENT_USER != null && !TextUtils.isEmpty( Constant.CURRENT_USER.getUserId() ) )
                extras.put( "uid", Constant.CURRENT_USER.getUserId() );
            if ( !TextUtils.isEmpty( Constant.deviceID ) )
                extras.put( "device_id", Constant.deviceID );

            AppsFlyerLib.getInstance().trackEvent( Constant.activity, eventName, extras );
            AdjustHelper.eventTrack( eventName, null );
            XinydUtils.logE( eventName + " tracking end" );
        } catch ( Exception e ) {
            XinydDebug.log( TAG, "user define Tracking exception", 8 );
            XinydDebug.log( TAG, "eventName:" + ( eventName == null ? "" : eventName ), 8 );
            XinydDebug.log( TAG, "extras:" + ( extras == null ? "" : extras ), 8 );
        }
    }


    /**
     * Parses extras as a JSON object and sends one of two forms. A non-empty "revenue" member
     * sends af_purchase with only af_revenue, USD and channel; eventName and all other members are
     * then ignored. Otherwise each member's value becomes af_param_1, af_param_2 and so on, in the
     * order json.keys() returns them, and eventName is mapped to an AppsFlyer event. Invalid JSON
     * ends in the catch, and nothing is sent. This overload adds no Adjust event and no uid or
     * device_id.
     */
    public static void tracking( String eventName, String extras ) {
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            JSONObject json = new JSONObject(extras);

            if( !TextUtils.isEmpty(json.optString("revenue", "")) ) {
                eventValue.put( "af_revenue", json.optString("revenue", "") );
                eventValue.put( "af_currency", "USD" );
                eventValue.put("af_param_10", Constant.channel);
                AppsFlyerLib.getInstance().trackEvent( Constant.activity, "af_purchase", eventValue );
            } else {

                Iterator<String> keys = json.keys();
                int n = 1;
                while (keys.hasNext()) {
                    String parma = json.getString(keys.next());
                    eventValue.put("af_param_" + n, parma);
                    n++;
                }

                // A tenth JSON member would already have written af_param_10. When channel is
                // non-empty it overwrites that value; otherwise the member's value stays.
                if (!TextUtils.isEmpty(Constant.channel)) {
                    eventValue.put("af_param_10", Constant.channel);
                }

                int eventName_int = -1;
                // Switching on a null eventName throws NullPointerException, which the catch below
                // handles. Short names map to AppsFlyer event names: for example, "af_regist"
                // sends af_complete_registration and "af_level" sends af_level_achieved.
                switch (eventName) {
                    case "af_login":
                        eventName_int = 0;
                        break;
                    case "af_regist":
                        eventName_int = 1;
                        break;
                    case "af_level":
                        eventName_int = 2;
                        break;
                    case "af_tutorial":
                        eventName_int = 3;
                        break;
                    case "af_invite":
                        eventName_int = 4;
                        break;
                    default:
                        eventName_int = -1;
                        break;
                }

                switch (eventName_int) {
                    case 0:
                        AppsFlyerLib.getInstance().trackEvent(Constant.activity, "af_login", eventValue);
                        break;
                    case 1:
                        AppsFlyerLib.getInstance().trackEvent(Constant.activity, "af_complete_registration", eventValue);
                        break;
                    case 2:
                        AppsFlyerLib.getInstance().trackEvent(Constant.activity, "af_level_achieved", eventValue);
                        break;
                    case 3:
                        AppsFlyerLib.getInstance().trackEvent(Constant.activity, "af_tutorial_completion", eventValue);
                        break;
                    case 4:
                        AppsFlyerLib.getInstance().trackEvent(Constant.activity, "af_invite", eventValue);
                        break;
                    // Any other name is sent unchanged with the same parameters. For example,
                    // "my_event" with {"a":"5"} sends my_event with af_param_1 = "5", plus
                    // af_param_10 when channel is set.
                    default:
                        XinydUtils.logE("af tracking ----> " + eventName);
                        AppsFlyerLib.getInstance().trackEvent(Constant.activity, eventName, eventValue);
                        break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
