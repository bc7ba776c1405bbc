/*
 * Tests the forum page opened through Xinyd.openMafiaForumActivity. The game activity starts
 * MafiaForumActivity for a result. forum() takes that intent and builds the activity, then checks
 * its title and loaded URL through views found by tag. closed() waits for the forum to finish and
 * feeds its result back to the game activity, which is where the listener is told. The second test
 * opens the forum a second time without a listener and checks that the listener from the first
 * opening still gets the jump.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.bravalio.platform.android.mafia.MafiaForumActivity;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.GameTestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicReference;

/** The forum page: opened from the game, closed, or jumping back into the game from the page. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {

    /** Listener of openMafiaForumActivity that keeps what it was told. */
    static class Told implements Xinyd.OnCloseMafiaForumActivityListener {
        /**
         * Holds only the latest callback, "close" or "jump <sequence>", so a later callback
         * overwrites an earlier one.
         */
        final AtomicReference<String> result = new AtomicReference<>();

        public void onClose() {
            result.set("close");
        }

        public void onJumpTo(String actionSequence) {
            result.set("jump " + actionSequence);
        }
    }

    /** The system starts the forum activity the game asked for. */
    private static MafiaForumActivity forum(AppActivity game, String title, String url) {
        // Takes the intent the game started for a result, so the forum is built exactly as the
        // game asked for it, extras included.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        // setup() runs the create, start and resume steps, so the tagged views exist and the page
        // has loaded before the asserts.
        MafiaForumActivity forum = Robolectric.buildActivity(MafiaForumActivity.class, started.intent).setup().get();
        assertEquals(title, ((TextView) forum.getWindow().getDecorView().findViewWithTag("title")).getText().toString());
        WebView web = forum.getWindow().getDecorView().findViewWithTag("web");
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        return forum;
    }

    /** The forum has finished; its result goes back to the game's activity. */
    private static void closed(AppActivity game, MafiaForumActivity forum) {
        // The result code and result intent are final only once the forum is finishing, so they
        // are read after this wait.
        GameTestSupport.waitFor(forum::isFinishing);
        ShadowActivity shadow = shadowOf(forum);
        // Robolectric does not pass results between activities on its own; receiveResult hands the
        // forum's result to the game activity's onActivityResult, which tells the listener.
        shadowOf(game).receiveResult(forum.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void openMafiaForumActivityShowsThePageAndReportsTheClose() throws Exception {
        AppActivity game = Jobs.start().get();
        String url = Constant.platformURL + "forum";
        Told told = new Told();

        Xinyd.openMafiaForumActivity(game, "Forum", url, told);
        MafiaForumActivity forum = forum(game, "Forum", url);
        // A forum link stays in the forum; a link to another site opens outside it, away from the bridge.
        WebView web = forum.getWindow().getDecorView().findViewWithTag("web");
        // A link under the forum URL is loaded inside the WebView, so the last loaded URL becomes
        // the topic link.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url + "?topic=8");
        // A link to another site is not loaded in the WebView; it starts another activity whose
        // data is that URL, as the next two asserts check.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/");
        assertEquals(url + "?topic=8", shadowOf(web).getLastLoadedUrl());
        assertEquals("https://elsewhere.example/", shadowOf(forum).getNextStartedActivity().getDataString());
        // The close button, found by its "close" tag, finishes the forum, and closed() then
        // delivers the result.
        forum.getWindow().getDecorView().findViewWithTag("close").performClick();
        closed(game, forum);

        assertEquals("close", told.result.get());
    }

    @Test
    public void theForumPageJumpsIntoTheGameThroughTheListenerGivenBefore() throws Exception {
        AppActivity game = Jobs.start().get();
        String url = Constant.platformURL + "forum";
        Told told = new Told();
        // This first opening passes the listener that later receives the jump; closing it leaves
        // "close" in told.
        Xinyd.openMafiaForumActivity(game, "Forum", url, told);
        MafiaForumActivity forum = forum(game, "Forum", url);
        forum.getWindow().getDecorView().findViewWithTag("close").performClick();
        closed(game, forum);

        // This overload takes no listener, yet the jump still reaches told, so the listener from
        // the earlier call is kept between openings.
        Xinyd.openMafiaForumActivity(game, "Topic", url + "?topic=7");
        forum = forum(game, "Topic", url + "?topic=7");
        // The page calls window.mafiaForum.jumpTo(params).
        WebView web = forum.getWindow().getDecorView().findViewWithTag("web");
        ((MafiaForumActivity.ForumBridge) shadowOf(web).getJavascriptInterface(MafiaForumActivity.JS_BRIDGE_NAME))
                .jumpTo("guild:7");
        // jumpTo makes the forum finish by itself; closed() depends on that, because it waits for
        // isFinishing.
        closed(game, forum);

        // The "close" from the first opening has been overwritten by the jump.
        assertEquals("jump guild:7", told.result.get());
    }
}
