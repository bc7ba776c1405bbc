/*
 * Checks that game tracking calls reach each analytics library and that logged events are
 * published through the platform server. The tracker classes here keep an events list of strings,
 * which has searches by substring. The first tests call Xinyd's tracking entry points and inspect
 * those lists; the last two log an event with Track, wait until it is in the track file, then
 * pause the activity to publish it. They check that the file is emptied after a publish that
 * succeeds and kept after one that fails.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.cocos2dx.lua.GameTestSupport.waitFor;

import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.appsflyer.AppsFlyerLib;
import com.bravalio.platform.android.track.Track;
import com.bravalio.platform.android.track.utils.TrackFileUtils;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.GameTestSupport;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import standin.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    private static boolean has(List<String> events, String text) {
        // The scan holds the list's own lock, so it does not run while a writer that locks the
        // same list is appending.
        synchronized (events) {
            return events.stream().anyMatch(e -> e.contains(text));
        }
    }

    @Test
    public void trackingReachesFacebookAppsFlyerAdjustAndFirebase() throws Exception {
        GameTestSupport.start();

        // key_name, key_type and key_value are parallel arrays: lv is the number 12 and hero the
        // string ann, which show up below as lv=12 and hero=ann.
        Xinyd.tracking("level_up", "{\"key_name\":[\"lv\",\"hero\"],\"key_type\":[\"number\",\"string\"],"
                + "\"key_value\":[12,\"ann\"]}");

        // Facebook gets the event with value 0.0 and a bundle, and the AppsFlyer entry carries the
        // device id as well as the keys.
        waitFor(() -> has(AppEventsLogger.events, "level_up 0.0 Bundle[{"));
        assertTrue(has(AppEventsLogger.events, "lv=12"));
        assertTrue(has(AppsFlyerLib.events, "device_id=" + Constant.deviceID));
        assertTrue(has(AppsFlyerLib.events, "hero=ann"));
        assertTrue(has(Adjust.events, "level_up  "));
        assertTrue(has(FirebaseAnalytics.events, "level_up Bundle[{"));
    }

    @Test
    public void directEventsReachTheirTrackers() throws Exception {
        GameTestSupport.start();
        Bundle params = new Bundle();
        params.putString("item", "gem");

        Xinyd.fbTracking("fb_buy", 2.5, params);
        Xinyd.firebaseLogEvent("fire_buy", params);
        // This reaches AppsFlyer as af_level_achieved, with the second argument as af_param_2 and
        // the last as af_level.
        Xinyd.playLevelTenTracking("t", "r1", "Ann", "ext", "10");

        waitFor(() -> has(AppEventsLogger.events, "fb_buy 2.5 Bundle[{item=gem}]"));
        assertTrue(has(FirebaseAnalytics.events, "fire_buy Bundle[{item=gem}]"));
        assertTrue(has(AppsFlyerLib.events, "af_level_achieved"));
        assertTrue(has(AppsFlyerLib.events, "af_param_2=r1"));
        assertTrue(has(AppsFlyerLib.events, "af_level=10"));
    }

    /** The application starts Adjust, and Adjust follows the activity's sessions. */
    @Test
    public void adjustStartsWithTheApplication() throws Exception {
        GameTestSupport.start();

        assertTrue(has(Adjust.events, "onCreate "));
        assertTrue(has(Adjust.events, "onResume"));
    }

    @Test
    public void trackedEventsArePublishedOnPause() throws Exception {
        PlatformServer server = GameTestSupport.server();
        ActivityController<AppActivity> game = GameTestSupport.start();
        // Counting messages first lets the test find its own message at index published, whatever
        // earlier tests published.
        int published = server.pubsubMessages().size();

        Track.start(game.get(), "player-7");
        Track.logEvent("[[\"1700000000000\",\"10\",\"1\",\"quest\"]]");
        // The event must be in the track file before pause, since pause publishes what the file
        // holds.
        waitFor(() -> TrackFileUtils.getFile().length() > 0);
        game.pause();

        waitFor(() -> server.pubsubMessages().size() > published);
        JSONObject data = server.pubsubMessages().get(published).getJSONObject("data");
        assertEquals("player-7", data.getString("player_id"));
        assertEquals("quest", data.getJSONArray("events").getJSONArray(0).getString(3));
        // A successful publish leaves the track file empty.
        waitFor(() -> TrackFileUtils.getFile().length() == 0);
    }

    @Test
    public void aFailedPublishKeepsTheEventsAndAnExpiredTokenIsRenewed() throws Exception {
        PlatformServer server = GameTestSupport.server();
        ActivityController<AppActivity> game = GameTestSupport.start();
        int published = server.pubsubMessages().size();
        int infos = server.requests("get_pubsub_info").size();
        Track.start(game.get(), "player-8");
        Track.logEvent("[[\"1700000000000\",\"10\",\"1\",\"kept\"]]");
        waitFor(() -> TrackFileUtils.getFile().length() > 0);

        // A 500 on publish leaves no new message and keeps the file's content; the fixed sleep
        // gives the failed attempt time to finish before the checks.
        server.failNext("publish", 500);
        game.pause();
        Thread.sleep(1500);
        assertEquals(published, server.pubsubMessages().size());
        assertTrue(TrackFileUtils.getFile().length() > 0);

        // A 401 on publish leads to exactly one more get_pubsub_info request, after which the kept
        // event is published on this pause.
        server.failNext("publish", 401);
        game.resume().pause();
        waitFor(() -> server.pubsubMessages().size() > published);
        assertEquals(infos + 1, server.requests("get_pubsub_info").size());
        assertEquals("kept", server.pubsubMessages().get(published).getJSONObject("data")
                .getJSONArray("events").getJSONArray(0).getString(3));
    }
}
