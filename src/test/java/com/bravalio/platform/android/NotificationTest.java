/*
 * Exercises the push path end to end: an FCM data message is fed straight into the messaging
 * service, and the resulting notification is read back from the shadow NotificationManager. The
 * other tests cover token registration reaching the server and the trackers, switching pushes off,
 * receipt reporting and Amazon ADM registration. Each server test first counts the requests the
 * server already holds for an action, triggers the call, then waits until that count grows and
 * inspects the entry at the old count. The tap test also needs Track.start before the push, so
 * tracked events land in the track file and are published later.
 */
package com.bravalio.platform.android;

import static org.cocos2dx.lua.GameTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.appsflyer.AppsFlyerLib;
import com.bravalio.platform.android.amazon.notification.AmazonADMHandler;
import com.bravalio.platform.android.extra.MyFirebaseMessagingService;
import com.bravalio.platform.android.track.Track;
import com.bravalio.platform.android.track.utils.TrackFileUtils;
import com.google.firebase.messaging.RemoteMessage;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.GameTestSupport;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import standin.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /** An FCM data message as the platform sends it: the notification as JSON under "default". */
    private static void push(String title, String noticeId) throws Exception {
        // The notify id is the hashCode of the notice id, so the same notice string always yields
        // the same int.
        String body = new JSONObject().put("title", title).put("text", title + " text").put("notice_id", noticeId)
                .put("notify_id", noticeId.hashCode()).toString();
        // setupService creates the service and runs its onCreate; the message is then delivered
        // synchronously on the test thread.
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("default", body)));
    }

    /**
     * Reads every notification posted through the application's NotificationManager, so the tests
     * can count and inspect what the service showed.
     */
    private static List<Notification> tray() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getAllNotifications();
    }

    @Test
    public void pushShowsANotificationWhoseTapOpensTheGameAndIsTracked() throws Exception {
        PlatformServer server = GameTestSupport.server();
        ActivityController<AppActivity> game = GameTestSupport.start();
        Track.start(game.get(), "player-9");
        // Baseline count, so only pubsub messages published after this push are examined.
        int published = server.pubsubMessages().size();

        push("Gift", "notice-7");

        // The newest entry is taken as this push's notification.
        Notification shown = tray().get(tray().size() - 1);
        assertEquals("Gift", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertNotNull(shown.getSmallIcon());
        assertTrue(shadowOf(shown.contentIntent).isImmutable());
        // Firing the PendingIntent records the started activity on the application shadow instead
        // of launching it.
        shown.contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), tap.getComponent().getClassName());
        // The tap intent is handed to the running activity, as a real tap would deliver it.
        game.newIntent(tap);
        // Two lines in the track file are expected before pausing: the two event rows checked
        // below.
        waitFor(() -> lines() == 2);
        // The publication is only awaited after the pause.
        game.pause();

        waitFor(() -> server.pubsubMessages().size() > published);
        // Index published is the first message that arrived after the baseline.
        JSONArray events = server.pubsubMessages().get(published).getJSONObject("data").getJSONArray("events");
        // Example: a row [time, "50", "2", "notice-7", deviceID] loses its time and becomes
        // ["50","2","notice-7",deviceID].
        assertEquals("[\"50\",\"2\",\"notice-7\",\"" + Constant.deviceID + "\"]", tail(events, "2"));
        assertEquals("[\"50\",\"3\",\"notice-7\",\"" + Constant.deviceID + "\"]", tail(events, "3"));
    }

    /**
     * Returns -1 while the file cannot be read yet, so waitFor keeps polling instead of throwing.
     */
    private static int lines() {
        try {
            return Files.readAllLines(TrackFileUtils.getFile().toPath()).size();
        } catch (Exception e) {
            return -1;
        }
    }

    /** The event row of this kind without its time. */
    private static String tail(JSONArray events, String kind) throws Exception {
        // The kind is matched at index 2 before the time at index 0 is removed; the first matching
        // row wins, and null makes the assertion fail.
        for (int i = 0; i < events.length(); i++) {
            JSONArray row = events.getJSONArray(i);
            if (row.getString(2).equals(kind)) {
                // The row in the message is edited in place; the time differs on every run, so it
                // is dropped before comparing.
                row.remove(0);
                return row.toString();
            }
        }
        return null;
    }

    @Test
    public void newTokenGoesToTheTrackersAndTheServer() throws Exception {
        PlatformServer server = GameTestSupport.server();
        GameTestSupport.start();
        int before = server.requests("record_reg_id").size();

        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("fcm-token-1");

        waitFor(() -> server.requests("record_reg_id").size() > before);
        JSONObject sent = server.requests("record_reg_id").get(before);
        assertEquals("fcm-token-1", sent.getString("reg_id"));
        assertEquals("fcm", sent.getString("subtype"));
        // Both trackers' recorded event lists must hold the new token.
        assertTrue(AppsFlyerLib.events.contains("uninstallToken fcm-token-1"));
        assertTrue(Adjust.events.contains("pushToken fcm-token-1"));
    }

    @Test
    public void switchedOffPushesAreDroppedAndClearAllNotifyEmptiesTheTray() throws Exception {
        GameTestSupport.start();
        push("First", "notice-1");
        assertEquals(1, tray().size());

        // The tray must be empty right after the call, with no waiting.
        Xinyd.clearAllNotify();
        assertEquals(0, tray().size());
        // With pushes off, the push is dropped and nothing reaches the tray.
        Xinyd.shouldPushNotification(false);
        push("Second", "notice-2");
        assertEquals(0, tray().size());
        Xinyd.shouldPushNotification(true);
        push("Third", "notice-3");
        // Re-enabled, the third push shows; the count is 1 because the tray was emptied earlier.
        assertEquals(1, tray().size());
    }

    @Test
    public void receiptIsReportedToTheServer() throws Exception {
        PlatformServer server = GameTestSupport.server();
        GameTestSupport.start();
        int before = server.requests("record_push_data").size();

        Xinyd.reportNotificationReceive("notice-5");

        waitFor(() -> server.requests("record_push_data").size() > before);
        JSONObject sent = server.requests("record_push_data").get(before);
        assertEquals("notice-5", sent.getString("notice_id"));
        assertEquals("receive", sent.getString("type"));
    }

    @Test
    public void admRegistrationIdReachesTheServer() throws Exception {
        PlatformServer server = GameTestSupport.server();
        GameTestSupport.start();
        Application app = RuntimeEnvironment.getApplication();
        int before = server.requests("record_reg_id").size();

        Xinyd.registAmazonADMMessagingID();
        // ADM's broadcast reaches the receiver, which starts the handler; the host runs no started service.
        shadowOf(Looper.getMainLooper()).idle();
        // Other services may have been started before the ADM handler, so they are skipped until
        // the handler's intent turns up.
        Intent registration = shadowOf(app).getNextStartedService();
        while (!registration.getComponent().getClassName().equals(AmazonADMHandler.class.getName())) {
            registration = shadowOf(app).getNextStartedService();
        }
        // The handler is run by hand with its registration intent (flags 0, start id 1).
        Robolectric.buildService(AmazonADMHandler.class, registration).create().startCommand(0, 1);

        waitFor(() -> server.requests("record_reg_id").size() > before);
        JSONObject sent = server.requests("record_reg_id").get(before);
        // The expected registration id is built from the package name.
        assertEquals("standin-adm-" + app.getPackageName(), sent.getString("reg_id"));
        assertEquals("adm", sent.getString("subtype"));

        // A second call must send another record without the handler being driven again, so the
        // count has to pass before + 1.
        Xinyd.registAmazonADMMessagingID();
        waitFor(() -> server.requests("record_reg_id").size() > before + 1);
    }
}
