/*
 * Drives each share call the game makes and checks what reached the social SDK classes, the shadow
 * activity and the platform server. Told turns the share listeners' callbacks into strings.
 * startLoggedIn gives a guest user, whose id the server's share records carry. lastShareRecord
 * waits for a new record_share_data request after a counted baseline. Facebook tests first wait
 * for Constant.isFacebookSdkInited; invites and friend lists sign in with Facebook instead.
 * Twitter and Instagram write a tiny image file and inspect the intent started for it. The VK
 * calls pass through signInToVkIfAsked, which answers a sign-in screen if one was opened.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.bravalio.platform.android.vk.VKFriend;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.GameTestSupport;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Sharing to Facebook, Twitter, VK and Instagram, Facebook invites and friend lists, from the game's calls. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /** Listener of the share calls that keeps what it was told. */
    static class Told implements Xinyd.OnFbShareWithHashTagListener, Xinyd.OnTwitterShareListener,
            Xinyd.OnVKShareListener, Xinyd.OnFbInviteFriendsListener, Xinyd.InstagramShareListener {
        /**
         * Null until a callback fires; every failure variant maps to text starting with "failed".
         */
        final AtomicReference<String> result = new AtomicReference<>();

        public void onCancel() {
            result.set("cancel");
        }

        /**
         * The listener interfaces name their failure callbacks differently; all of them are
         * handled so any failure ends await.
         */
        public void onFailed() {
            result.set("failed");
        }

        public void onFailure() {
            result.set("failed");
        }

        public void onFailed(int errorCode, String errorMessage) {
            result.set("failed " + errorCode);
        }

        public void onSuccess() {
            result.set("success");
        }

        String await() {
            GameTestSupport.waitFor(() -> result.get() != null);
            return result.get();
        }
    }

    /**
     * The guest login gives the share records a user id, which the Facebook test compares with
     * uid.
     */
    private static AppActivity startLoggedIn() throws Exception {
        AppActivity activity = Jobs.start().get();
        Jobs.guestLogin();
        return activity;
    }

    private static JSONObject lastShareRecord(int before) throws Exception {
        // waitFor's condition cannot throw checked exceptions, so the server lookup's exception is
        // rethrown unchecked.
        GameTestSupport.waitFor(() -> {
            try {
                return GameTestSupport.server().requests("record_share_data").size() > before;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        List<JSONObject> records = GameTestSupport.server().requests("record_share_data");
        // The newest record is returned, not the one at the baseline index.
        return records.get(records.size() - 1);
    }

    @Test
    public void fbShareWithHashTagSharesTheGamePageAndRecordsTheShare() throws Exception {
        startLoggedIn();
        Xinyd.initFacebook();
        // initFacebook finishes asynchronously, so the share waits until the SDK reports itself
        // ready.
        GameTestSupport.waitFor(() -> Constant.isFacebookSdkInited);
        int before = GameTestSupport.server().requests("record_share_data").size();
        Told told = new Told();

        // The leading true appears as use_app_link=1 in the shared link; the hashtag and the last
        // text follow it.
        Xinyd.fbShareWithHashTag(true, "Big win", "I won a match", "https://game.example/event",
                "https://game.example/win.png", "event_page", "player42", "#gxb", "Come and play", told);

        assertEquals("success", told.await());
        String shared = ShareDialog.shared.get(ShareDialog.shared.size() - 1);
        // Example: title "Big win" is form-encoded as Big+win, the image URL is percent-encoded,
        // and a space separates the link from the hashtag part.
        assertTrue(shared, shared.startsWith(Constant.gameDomain + "fb_share.php?use_app_link=1&title=Big+win"
                + "&description=I+won+a+match&image=https%3A%2F%2Fgame.example%2Fwin.png&app_id=" + Constant.fbAppID
                + "&redirect_url=https%3A%2F%2Fgame.example%2Fevent "));
        assertTrue(shared, shared.endsWith("#gxb Come and play"));
        JSONObject record = lastShareRecord(before);
        assertEquals(Constant.CURRENT_USER.getUserId(), record.getString("uid"));
        // The server records status "1" for this successful share.
        assertEquals("1", record.getString("status"));
        assertEquals("player42", record.getString("player_id"));
        assertEquals("event_page", record.getString("type"));
    }

    @Test
    public void fbShareWithHomePageSharesThePageOfTheGivenHomePage() throws Exception {
        startLoggedIn();
        Xinyd.initFacebook();
        GameTestSupport.waitFor(() -> Constant.isFacebookSdkInited);
        int before = GameTestSupport.server().requests("record_share_data").size();
        Told told = new Told();

        // Passing false gives use_app_link=0, and the given home page replaces Constant.gameDomain
        // as the link's base.
        Xinyd.fbShareWithHomePage(false, "Big win", "I won a match", "https://game.example/event",
                "https://game.example/win.png", "home", "player42", "https://home.example/", "#gxb", "Come and play", told);

        assertEquals("success", told.await());
        String shared = ShareDialog.shared.get(ShareDialog.shared.size() - 1);
        assertTrue(shared, shared.startsWith("https://home.example/fb_share.php?use_app_link=0&title=Big+win"
                + "&description=I+won+a+match&image="));
        assertTrue(shared, shared.endsWith("#gxb Come and play"));
        assertEquals("player42", lastShareRecord(before).getString("player_id"));
    }

    @Test
    public void fbInviteFriendsSendsTheRequestToTheGivenIds() throws Exception {
        // Invites need a Facebook identity rather than a guest.
        Jobs.facebookLogin(Jobs.start());
        Xinyd.initFacebookInvite();
        GameTestSupport.waitFor(() -> Constant.isFacebookSdkInited);
        // No token in this process yet: the invite asks the platform for the user's Facebook token.
        Constant.fbAccessToken = null;
        // Baseline, so exactly one new game request must be recorded.
        int before = GameRequestDialog.requests.size();
        Told told = new Told();

        Xinyd.fbInviteFriends("20001,20002", "Join my guild", told);

        assertEquals("success", told.await());
        assertEquals(before + 1, GameRequestDialog.requests.size());
        // The request is recorded as the comma-separated ids, a space, then the message.
        assertEquals("20001,20002 Join my guild", GameRequestDialog.requests.get(before));
    }

    @Test
    public void getInvitabeFriendsListGivesTheFacebookFriends() throws Exception {
        Jobs.facebookLogin(Jobs.start());
        Xinyd.initFacebook();
        // Cleared here too, so the friends call also has to obtain the token from the platform.
        Constant.fbAccessToken = null;
        AtomicReference<JSONArray> friends = new AtomicReference<>();

        Xinyd.getInvitabeFriendsList(false, new Xinyd.OnGetInvitablefriendsListener() {
            @Override
            public void onComplete(JSONArray friendArray) {
                friends.set(friendArray);
            }

            @Override
            public void onFailed(int code, String message) {
                // Failures are stored as well, so waitFor ends and the assertion shows the code or
                // exception.
                friends.set(new JSONArray().put(code));
            }

            @Override
            public void onException(Exception e) {
                friends.set(new JSONArray().put(e.toString()));
            }
        });

        GameTestSupport.waitFor(() -> friends.get() != null);
        JSONObject friend = friends.get().getJSONObject(0);
        // The friend is the same identity Jobs.facebookLogin signed in, read from the same
        // property with the same default.
        assertEquals(System.getProperty("standin.signin.id", "10001"), friend.getString("id"));
        assertEquals(System.getProperty("standin.signin.name", "Test User"), friend.getString("name"));
        assertTrue(friend.getString("picture").startsWith("http"));
    }

    @Test
    public void twitterShareOpensTheComposerAndReportsThePost() throws Exception {
        AppActivity activity = startLoggedIn();
        // A four-byte file is enough to give the share a real path to offer.
        File image = new File(activity.getFilesDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        Told told = new Told();
        ShadowActivity shadow = shadowOf(activity);
        // Clears earlier starts, so the next started activity can only be the composer.
        shadow.clearNextStartedActivities();

        Xinyd.twitterShare("I won a match", image.getAbsolutePath(), "gxb", told);

        // The composer is launched asynchronously, so the test polls for it.
        GameTestSupport.waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent composer = shadow.getNextStartedActivity();
        assertEquals(ComposerActivity.class.getName(), composer.getComponent().getClassName());
        assertEquals("I won a match", composer.getStringExtra("EXTRA_TEXT"));
        assertEquals("gxb", composer.getStringExtra("EXTRA_HASHTAGS"));
        assertNotNull(composer.getParcelableExtra("EXTRA_IMAGE_URI", Uri.class));
        // Running the composer through setup is what leads to success being reported.
        Robolectric.buildActivity(ComposerActivity.class, composer).setup();
        assertEquals("success", told.await());
    }

    @Test
    public void vkShareSignsInToVkAndShares() throws Exception {
        AppActivity activity = startLoggedIn();
        Told told = new Told();

        Xinyd.vkShare("I won a match", "Big win", "https://game.example/event", "", told);
        // Answers the VK sign-in screen only if the share opened one.
        signInToVkIfAsked(activity);

        assertEquals("success", told.await());
    }

    @Test
    public void getVKFriendsListHoldsTheSignedInFriend() throws Exception {
        AppActivity activity = startLoggedIn();
        AtomicReference<String> result = new AtomicReference<>();

        Xinyd.getVKFriendsList(new Xinyd.OnGetVKFriendsListListener() {
            @Override
            public void onComplete(ArrayList<VKFriend> friendsList) {
                result.set(friendsList.size() + " " + friendsList.get(0).getVkId() + " " + friendsList.get(0).getName());
            }

            @Override
            public void onFailure(String error) {
                result.set(error);
            }
        });
        signInToVkIfAsked(activity);

        GameTestSupport.waitFor(() -> result.get() != null);
        // One friend: id 10001 named Test User, the identity the VK sign-in returns.
        assertEquals("1 10001 Test User", result.get());
    }

    @Test
    public void instagramShareOffersTheImageAndReportsOnReturn() throws Exception {
        AppActivity activity = startLoggedIn();
        File image = new File(activity.getFilesDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        Told told = new Told();

        Xinyd.instagramShare(image.getAbsolutePath(), told);

        // The SDK starts a chooser for a result; the actual ACTION_SEND intent is wrapped inside
        // it as EXTRA_INTENT.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        // Returning RESULT_OK from the chooser is what makes the share report success.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals("success", told.await());
    }

    /** The VK sign-in screen, when the share or friends call opens it, signs the test identity in. */
    private static void signInToVkIfAsked(AppActivity activity) {
        // Null when no screen was started for a result, meaning no sign-in was needed.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        if (login != null) {
            // The sign-in intent itself is returned as the result data.
            shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, login.intent);
        }
    }
}
