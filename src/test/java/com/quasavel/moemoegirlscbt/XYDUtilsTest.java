/*
 * Drives the shell's static helpers after a full game start. A scheduled notification is followed
 * through the AlarmManager, the broadcast it fires and XYDBroadcastReceiver, until it appears in
 * NotificationManager under the tag and id it was scheduled with. A month-long delay is checked
 * against the clock and then cancelled by the same tag and id. The device and app info getters and
 * the file helpers are compared with values the test computes itself.
 */
package com.quasavel.moemoegirlscbt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.cocos2dx.lua.GameTestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.List;

/**
 * The game shell's helpers, called by game code once the program has started.
 */
@RunWith(RobolectricTestRunner.class)
public class XYDUtilsTest {

    @Test
    public void scheduledNotificationFiresAndShowsItsTitleAndContent() throws Exception {
        GameTestSupport.start();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's shadow lets the test read the scheduled alarms and fire them without
        // waiting.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        XYDUtils.scheduleLocalNotification("daily_reward", 7, "Reward ready", "Come back for your reward", 60);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The delay is 60 s; the 5 s slack covers the time spent between scheduling and this line.
        assertTrue(alarm.triggerAtTime - System.currentTimeMillis() > 55000);
        // Firing sends the alarm's broadcast, so the last broadcast intent is the one it carried.
        alarms.fireAlarm(alarm);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent fired = sent.get(sent.size() - 1);
        assertEquals(XYDBroadcastReceiver.class.getName(), fired.getComponent().getClassName());
        // The receiver is run by hand with that intent, so the notification checked below comes
        // from its onReceive.
        new XYDBroadcastReceiver().onReceive(app, fired);

        // Found by the tag "daily_reward" and id 7 given to scheduleLocalNotification.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification("daily_reward", 7);
        assertEquals("Reward ready", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back for your reward", shown.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aMonthAheadIsScheduledAMonthAheadAndUnscheduleCancelsIt() throws Exception {
        GameTestSupport.start();
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // 30 days is 2,592,000 s, which is 2,592,000,000 ms, above Integer.MAX_VALUE, so this case
        // also covers a delay too large for an int in milliseconds.
        XYDUtils.scheduleLocalNotification("daily_reward", 7, "Reward ready", "Come back for your reward", 30 * 24 * 3600);
        // 29L keeps the bound in long: 29 days is 2,505,600,000 ms, which would also overflow an
        // int.
        assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis() > 29L * 24 * 3600 * 1000);

        XYDUtils.unscheduleLocalNotification("daily_reward", 7);

        // Empty means the one alarm scheduled in this test was cancelled by the tag and id alone.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void deviceAndAppInfo() throws Exception {
        GameTestSupport.start();

        // The description is brand, model and fingerprint joined by slashes.
        assertEquals(Build.BRAND + "/" + Build.MODEL + "/" + Build.FINGERPRINT, XYDUtils.getDeviceDescription());
        // Package, version and label come from the test build's own app.
        assertEquals("com.eldero.gxb", XYDUtils.getPackageName());
        assertEquals("1.0", XYDUtils.getVersionName());
        assertEquals(1, XYDUtils.getVersionCode());
        assertEquals("gxb", XYDUtils.getApplicationName());
        // Uptime is elapsed realtime in seconds, allowed to differ by up to 1 s.
        assertEquals(android.os.SystemClock.elapsedRealtime() / 1000.0, XYDUtils.getUptime(), 1.0);
    }

    @Test
    public void listFilesAndDeleteFileOnAFolder() throws Exception {
        GameTestSupport.start();
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "saves");
        File inner = new File(folder, "old");
        // Layout: saves/slot1.dat plus the subfolder saves/old holding slot0.dat.
        assertTrue(inner.mkdirs());
        File save = new File(folder, "slot1.dat");
        assertTrue(save.createNewFile());
        assertTrue(new File(inner, "slot0.dat").createNewFile());

        // Only direct files are listed, as absolute paths; the subfolder and the file inside it
        // are left out.
        assertArrayEquals(new String[]{save.getAbsolutePath()}, XYDUtils.listFiles(folder.getPath()));
        // Deleting works on a non-empty folder with a subfolder and removes the whole tree.
        assertTrue(XYDUtils.deleteFile(folder.getPath()));
        assertFalse(folder.exists());
    }
}
