/*
 * Turns a push payload into a system notification and, when the payload has a notice_id, logs a
 * tracking event. pushNotification parses the "html" entry as JSON, or falls back to "default",
 * where title and text are shown without HTML parsing. It then reads display fields with defaults,
 * resolves the launch activity, sound, channel and icons from the app's own resources, and posts
 * the notification. notificationCount and shouldPushNotification are static, so they are shared by
 * every call in the process.
 */
package com.bravalio.platform.android.extra;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.track.Track;
import com.bravalio.platform.android.track.TrackConstant;
import com.bravalio.platform.android.track.utils.TrackFileUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class XinydExtra {

	/**
	 * Passed as the xinyd_notification_count extra and then incremented. It lives only in memory,
	 * so it starts from zero again whenever the class is reloaded.
	 */
	private static int notificationCount = 0;
    public static String senderID = "";
    
    /**
     * While false, pushNotification returns at once and payloads are neither shown nor tracked.
     */
    public static boolean shouldPushNotification = true;
    
    public static void pushNotification(Context context, Map<String, String> data) {
        String defaultActivity = "org.cocos2dx.lua.AppActivity";
        if (!shouldPushNotification) return;
        
        String packageName = context.getPackageName();
        String defaultMsg = data.get("default");
        String htmlMsg = data.get("html");

        JSONObject jsonObj = null;
        boolean is_parse_html = true;
        // A missing or non-object "html" entry makes the constructor throw, leaving jsonObj null
        // and triggering the fallback to "default".
        try {
            jsonObj = new JSONObject(htmlMsg);
        } catch (Exception e) {}

        if (jsonObj == null) {
            is_parse_html = false;
            try {
                jsonObj = new JSONObject(defaultMsg);
            } catch (Exception e) {}
        }

        // Neither entry parsed as a JSON object, so nothing is shown or tracked.
        if (jsonObj == null) {
            return;
        }

        JSONArray eventArr = null;
        
        try {
            String text = jsonObj.optString("text", "");
            String title = jsonObj.optString("title", "");
            String subtitle = jsonObj.optString("subtitle", "");
            int notify_id = jsonObj.optInt("notify_id", 2234);
            boolean overwrite = jsonObj.optBoolean("overwrite", false);
            String notice_id = jsonObj.optString("notice_id", "");
            String frontend_params = jsonObj.optString("frontend_params", "");
            
            String soundName = jsonObj.optString("soundName", "");
            // After this, soundName is never empty, so the check below always runs and the channel
            // id below is never empty.
            if (TextUtils.isEmpty(soundName)) soundName = "2";

            String icon_img = jsonObj.optString("icon_img", "");
            
            
            Uri soundUri = null;
            
            if (!TextUtils.isEmpty(soundName)) {
                // getIdentifier returns 0 when no raw resource has this name. soundUri then stays
                // null, and the system default sound is used further down.
                int resId = context.getResources().getIdentifier(soundName, "raw", packageName);
                if (resId > 0) {
                	soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + packageName + "/" + resId);
                }
            }
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            
            Intent main_intent = new Intent( Intent.ACTION_MAIN);

            // Prefer the cocos2d-x activity; otherwise fall back to the running activity.
            String mainActivityClassName = defaultActivity;
            try {
            	Class.forName(defaultActivity);
            } catch (Exception e) {
                if (Constant.activity != null) {
                    mainActivityClassName = Constant.activity.getClass().getName();
                } else {
                    mainActivityClassName = "";
                }
            }

            // Example: for package com.example.game, with no cocos2d-x class and no running
            // activity, the component becomes com.example.game.MainActivity.
            if (TextUtils.isEmpty(mainActivityClassName)) mainActivityClassName = context.getPackageName() + ".MainActivity";
            
            Log.e("xydSDKExtra", "push activity:" + mainActivityClassName);
            
            main_intent.setComponent(new ComponentName(packageName, mainActivityClassName));
            // FLAG_ACTIVITY_NEW_TASK is needed because the context may be a service rather than an
            // activity.
            main_intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED );
            main_intent.putExtra("notice_id", notice_id);
            main_intent.putExtra("frontend_params", frontend_params);
            main_intent.putExtra("xinyd_notification_count", notificationCount);

            notificationCount += 1;

            // A time-based request code gives each notification its own PendingIntent, so
            // tapping an older notification delivers its own notice_id.
            // Immutable, as Android 12 and later require of every PendingIntent.
            PendingIntent pd = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), main_intent,
                                                         PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Notification.Builder mBuilder = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel id equals soundName, so each distinct sound gets its own channel;
                // for example, "2" gives id "2" named "channel_2". Recreating an existing channel
                // does not change its sound, which is why the sound is part of the id.
                NotificationChannel notificationChannel = new NotificationChannel(soundName, "channel_" + soundName, NotificationManager.IMPORTANCE_MAX);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.setShowBadge(true);
                notificationChannel.setBypassDnd(true);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                if (soundUri != null) {
                	notificationChannel.setSound(soundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                }
                notificationManager.createNotificationChannel(notificationChannel);
                mBuilder = new Notification.Builder(context, soundName);
            } else {
                mBuilder = new Notification.Builder(context);
            }

            try {
            	// The search tries ic_stat_name as drawable, then as mipmap, then platform as
            	// drawable, then as mipmap; the first non-zero id is used.
            	int icon_res_id = context.getResources().getIdentifier("ic_stat_name", "drawable", packageName);
            	if (icon_res_id == 0) {
            		icon_res_id = context.getResources().getIdentifier("ic_stat_name", "mipmap", packageName);
            	}
            	if (icon_res_id == 0) {
            		icon_res_id = context.getResources().getIdentifier("platform", "drawable", packageName);
            	}
            	if (icon_res_id == 0) {
            		icon_res_id = context.getResources().getIdentifier("platform", "mipmap", packageName);
            	}
            	mBuilder.setSmallIcon(icon_res_id);
            } catch(Exception e) {
                e.printStackTrace();
            }

            try {
            	Bitmap small_icon_bitmap = null;
            	// The large icon is the payload's icon_img, looked up as drawable and then as
            	// mipmap, falling back to ic_launcher as drawable and then as mipmap. Each null
            	// bitmap moves the search to the next candidate.
            	if (!TextUtils.isEmpty(icon_img)) {
                	int largre_icon_res_id = context.getResources().getIdentifier(icon_img, "drawable", packageName); 
                	small_icon_bitmap = BitmapFactory.decodeResource(context.getResources(), largre_icon_res_id);
                	if (small_icon_bitmap == null) {
                    	largre_icon_res_id = context.getResources().getIdentifier(icon_img, "mipmap", packageName); 
                    	small_icon_bitmap = BitmapFactory.decodeResource(context.getResources(), largre_icon_res_id);
                	}
            	}

            	if (small_icon_bitmap == null) {
                	int largre_icon_res_id = context.getResources().getIdentifier("ic_launcher", "drawable", packageName); 
                	small_icon_bitmap = BitmapFactory.decodeResource(context.getResources(), largre_icon_res_id);
            	}

            	if (small_icon_bitmap == null) {
                	int largre_icon_res_id = context.getResources().getIdentifier("ic_launcher", "mipmap", packageName); 
                	small_icon_bitmap = BitmapFactory.decodeResource(context.getResources(), largre_icon_res_id);
            	}

                mBuilder.setLargeIcon(small_icon_bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With "html", text, title and subtitle are all rendered as HTML. With "default",
            // title and text are plain, but the ticker and the big-text style still pass through
            // Html.fromHtml, and the subtitle is wrapped in bold.
            if (is_parse_html) {
                mBuilder.setContentText(Html.fromHtml(text))
                    .setContentTitle(Html.fromHtml(title))
                    .setTicker(Html.fromHtml(text));
                
                if (!TextUtils.isEmpty(subtitle)) {
                    Spanned style = Html.fromHtml(subtitle + "<br>" + text);
                    mBuilder.setStyle(new Notification.BigTextStyle().bigText(style));
                }
            } else {
                mBuilder.setContentText(text).setContentTitle(title)
                    .setTicker(Html.fromHtml(text));
                
                if (!TextUtils.isEmpty(subtitle)) {
                    Spanned style = Html.fromHtml("<b>" + subtitle + "</b><br>" + text);
                    mBuilder.setStyle(new Notification.BigTextStyle().bigText(style));
                }
            }


            int defaults = Notification.DEFAULT_VIBRATE;
            // A payload sound replaces the default sound, while vibration stays on in both cases.
            // Example: a raw resource named 2 with soundName "2" leaves defaults as
            // DEFAULT_VIBRATE and sets that sound directly.
            if (soundUri == null) {
                defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
            } else {
                defaults = Notification.DEFAULT_VIBRATE;
                mBuilder.setSound(soundUri);
            }
            

            Notification notification = null;

            // From Android O on, the channel id must match the channel created above, which was
            // also named after soundName.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notification = mBuilder.setPriority(Notification.PRIORITY_HIGH)
                        .setContentIntent(pd).setAutoCancel(true).setDefaults(defaults)
                        .setChannelId(soundName).build();
            } else {
                notification = mBuilder.setPriority(Notification.PRIORITY_HIGH)
                        .setContentIntent(pd).setAutoCancel(true).setDefaults(defaults)
                        .build();
            }
            
            // The system keys notifications by tag plus id. With overwrite, the fixed tag and
            // notify_id make each new one replace the last with that id. Otherwise the text is the
            // tag, so two pushes with notify_id 2234 but different texts both stay visible.
            if (overwrite)
            {
                notificationManager.notify("SDK notification", notify_id, notification);
            } else {
                notificationManager.notify(text, notify_id, notification);
            }

            Log.e("xydSDKextra", "noticeId:"+notice_id);

            // event server
            if (!TextUtils.isEmpty(notice_id)) {
                // The event is a one-element array holding [time in ms, "50", "2", notice_id,
                // deviceID], sent as JSON text.
                eventArr = new JSONArray();

                // decide time
                String timeStr = String.valueOf(System.currentTimeMillis());

                JSONArray arr = new JSONArray();
                arr.put(timeStr);
                arr.put("50");
                arr.put("2");             
                arr.put(notice_id);
                arr.put(Constant.deviceID);
                 
                eventArr.put(arr);

                // Track is started before logEvent, with TrackConstant.playerId, or with the id
                // TrackFileUtils reads when that is empty.
                Track.start(context, TextUtils.isEmpty(TrackConstant.playerId) ? TrackFileUtils.getPlayerId(context) : TrackConstant.playerId);
                        
                Track.logEvent(eventArr.toString());
            }
            
        } catch (Exception e) {
            // Any exception ends the method here. Whether the notification was already posted
            // depends on where the exception was thrown, and if it came before notify, no event is
            // logged.
            e.printStackTrace();
            Log.e("xydSDKextra","notification_error"+e.getMessage());
        }
    }

}
