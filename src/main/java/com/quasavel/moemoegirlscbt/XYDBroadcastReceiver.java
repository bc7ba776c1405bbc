/*
 * Turns an alarm broadcast into a visible notification. Title, content, id and action come from
 * the intent extras set by XYDUtils.scheduleLocalNotification; missing strings become empty and a
 * missing id becomes 0. Tapping the notification brings the game activity to the front, and the
 * action and id together identify the notification, so a repeat of both replaces the one already
 * shown.
 */
package com.quasavel.moemoegirlscbt;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;

import com.eldero.gxb.R;

import org.cocos2dx.lua.AppActivity;

public class XYDBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Tapping the notification opens the game
        Intent intent1 = new Intent(context, AppActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running AppActivity instead of stacking a new one on
        // top.
        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 is the same for every notification, so all of them share this one pending
        // intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent1,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String action = intent.getAction();
        int id = intent.getIntExtra("id", 0);
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");

        if (action == null)
            action = "";
        if (title == null)
            title = "";
        if (content == null)
            content = "";
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        // On Android 8.0 and later the builder needs a channel; channel "1" is registered on every
        // call with maximum importance, lights, a badge and bypass of Do Not Disturb.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0 notification channel are a must
            NotificationChannel channel = new NotificationChannel("1",
                    "channel1", NotificationManager.IMPORTANCE_MAX);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.setShowBadge(true);
            channel.setBypassDnd(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            manager.createNotificationChannel(channel);
            Notification.Builder builder = new Notification.Builder(context, "1");
            builder.setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setTicker(content)
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setChannelId("1");
            notification = builder.build();
        } else {
            // Older versions take no channel, so the same display settings are applied without
            // one.
            Notification.Builder builder = new Notification.Builder(context);
            builder.setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setTicker(content)
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            notification = builder.build();
        }

        // The action serves as the notification tag; together with id it picks which notification
        // is posted or replaced.
        manager.notify(action, id, notification);
    }
}
