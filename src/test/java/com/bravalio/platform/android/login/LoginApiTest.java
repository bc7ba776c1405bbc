/*
 * Drives each login entry point of Xinyd that a game calls directly, without tapping through
 * screens, inside the Robolectric AppActivity that GameTestSupport starts. Each test checks three
 * things: what the game's listener receives, what PlatformServer recorded and what UserDBManager
 * saved. setUp gives every test a fresh device id and an empty user DB, and tearDown restores the
 * device id and clears the sign-in id property. Successful paths end in assertSaved, which waits
 * for the listener, checks the user type and waits for the DB row. Sign-ins that open another
 * screen are answered through the shadow activity, with receiveResult or a new intent.
 */
package com.bravalio.platform.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.UserDBManager;
import com.bravalio.platform.android.utility.XinydUtils;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.GameTestSupport;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.platform.PlatformServer;

/**
 * The login calls a game makes without the SDK's screens: anonymous-only mode, the account API
 * forms and the third-party sign-ins, each against the platform stand-in server and the sign-in
 * stand-ins, ending in the game's listener with the user the server returned, saved in the DB.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginApiTest {
    /**
     * Counter that newAccount appends, so two accounts made in the same millisecond still get
     * different names; it is shared by every test in the class.
     */
    private static int accounts;
    /**
     * Drives the AppActivity's lifecycle and delivers new intents to it, as a browser returning to
     * the app would.
     */
    private ActivityController<AppActivity> controller;
    private Activity activity;
    /**
     * Records requests by name and can fail the next one; user(uid) returns the server's JSON for
     * that user.
     */
    private PlatformServer server;
    /**
     * The device id found before the test, put back in tearDown because setUp replaces the static
     * value.
     */
    private String deviceID;

    /** What Xinyd.lastUserLogin's listener was told. */
    static class LastUser implements XinydUtils.onLoginByDatabaseListener {
        /**
         * Volatile, so values written by a callback are visible to the test thread that polls them
         * in waitFor.
         */
        volatile String result;
        volatile XinydUser user;

        @Override
        public void onFailed(String err) {
            // The message follows "failed ", so a test can compare one string, e.g. "failed
            // failure set by the test for login".
            result = "failed " + err;
        }

        @Override
        public void onSuccessed(XinydUser user) {
            // user is written before result, so once a poll sees result non-null after a success,
            // the user is visible too.
            this.user = user;
            result = "ok";
        }

        @Override
        public void onNoUser() {
            result = "no user";
        }

        @Override
        public void onCanceled() {
            result = "cancelled";
        }
    }

    @Before
    public void setUp() throws Exception {
        controller = GameTestSupport.start();
        activity = controller.get();
        server = GameTestSupport.server();
        // Mode and CURRENT_USER are static and outlive a test, so each test starts from normal
        // mode and an empty current user.
        Constant.mode = Xinyd.Mode.MODE_NORMAL;
        Constant.CURRENT_USER = new XinydUser();
        // The server keeps one guest per device; each test plays on a device of its own.
        deviceID = Constant.deviceID;
        // nanoTime gives each test its own device id, so the server's one guest per device is new
        // for every test.
        Constant.deviceID = "device-" + System.nanoTime();
        // Empties the DB so that lastUserLogin and the saved-user lookups only see users this test
        // saved.
        NormalLoginTest.forgetSavedAccounts(activity);
    }

    @After
    public void tearDown() {
        Constant.deviceID = deviceID;
        // Some tests set this property; clearing it keeps the value out of the next test.
        System.clearProperty("standin.signin.id");
    }

    @Test
    public void anonymousOnlyModeLogsInTheDevicesGuest() throws Exception {
        // With this mode, the plain login call is expected to log in the device's guest without
        // any screen tap, as user type 0.
        Constant.mode = Xinyd.Mode.MODE_ANONYMOUS_ONLY;
        NormalLoginTest.Result result = new NormalLoginTest.Result();
        Xinyd.login(result, false);
        assertSaved(result, 0);
    }

    @Test
    public void guestLogin() throws Exception {
        NormalLoginTest.Result result = new NormalLoginTest.Result();
        Xinyd.guestLogin(result);
        assertSaved(result, 0);
        // Checks that the server marks the user anonymous; the boolean is turned into 1 or 0 for
        // the comparison.
        assertEquals(1, server.user(result.user.getUserId()).getBoolean("is_anonymous") ? 1 : 0);
    }

    @Test
    public void registerAccount() throws Exception {
        String account = newAccount();
        NormalLoginTest.Result result = new NormalLoginTest.Result();
        Xinyd.registerAccount(account, "secret1", "secret1", result);
        // 3 is the user type these tests expect for an account registered or logged in with
        // account and password.
        assertSaved(result, 3);
        assertEquals(account, server.user(result.user.getUserId()).getString("login_email"));
    }

    @Test
    public void accountLogin() throws Exception {
        String account = registered();
        NormalLoginTest.Result result = new NormalLoginTest.Result();
        Xinyd.accountLogin(account, "secret1", result);
        assertSaved(result, 3);
        assertEquals(account, server.user(result.user.getUserId()).getString("login_email"));
    }

    @Test
    public void lastUserLoginLogsInTheSavedAccount() throws Exception {
        registered();
        // The DB was emptied in setUp and registered() saved one user, so index 0 is that account.
        String uid = UserDBManager.getAllUser(activity).get(0).getUserId();
        // Counting before the call lets the check below show that exactly one more "login" request
        // was sent.
        int logins = server.requests("login").size();
        LastUser result = new LastUser();
        Xinyd.lastUserLogin(result);
        GameTestSupport.waitFor(() -> result.result != null);
        assertEquals("ok", result.result);
        assertEquals(uid, result.user.getUserId());
        assertEquals(logins + 1, server.requests("login").size());
        // The successful login also becomes the process-wide current user.
        assertEquals(uid, Constant.CURRENT_USER.getUserId());
    }

    @Test
    public void facebookLogin() throws Exception {
        NormalLoginTest.Result result = new NormalLoginTest.Result();
        Xinyd.fbLogin(result);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        // Only the prefix is checked; the query after "?" is not.
        assertTrue(browser.getData().toString().startsWith(Constant.platformURL + "login/sdk_login?"));
        // Delivers the app-scheme answer the browser would send; tp_code=fb and id 10001 are what
        // the server then stores under tp.fb.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getPackageName()
                + "://?tp_code=fb&id=10001&name=Test%20User&email=&access_token=fb-token")));
        assertSaved(result, 1);
        assertEquals("10001", server.user(result.user.getUserId()).getJSONObject("tp").getString("fb"));

        // A later intent without data (a notification tap) is not the browser's answer.
        controller.newIntent(new Intent());
        // An intent with no data must not reach the listener as a failure.
        assertNull(result.failure);
    }

    @Test
    public void googleLogin() throws Exception {
        NormalLoginTest.Result result = new NormalLoginTest.Result();
        Xinyd.googleLogin(result);
        // Waits for the activity the SDK started for result with this request code; the shadow's
        // other started-for-result intents are consumed and skipped.
        ShadowActivity.IntentForResult picker = waitForResult(4000);
        // The picked account name comes back under AccountManager.KEY_ACCOUNT_NAME, the way an
        // account picker returns it.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@example.com"));
        assertSaved(result, 2);
        assertTrue(server.user(result.user.getUserId()).getJSONObject("tp").has("google"));
    }

    @Test
    public void lineLogin() throws Exception {
        NormalLoginTest.Result result = new NormalLoginTest.Result();
        Xinyd.lineLogin(result);
        ShadowActivity.IntentForResult line = waitForResult(530);
        // The started intent itself is handed back as the result data; the server is then expected
        // to store id 10001 under tp.line.
        shadowOf(activity).receiveResult(line.intent, Activity.RESULT_OK, line.intent);
        assertSaved(result, 6);
        assertEquals("10001", server.user(result.user.getUserId()).getJSONObject("tp").getString("line"));
    }

    @Test
    public void twitterLogin() throws Exception {
        NormalLoginTest.Result result = new NormalLoginTest.Result();
        Xinyd.twitterLogin(result);
        // The test answers no screen here; the sign-in is expected to finish by itself as user
        // type 7.
        assertSaved(result, 7);
        assertEquals("10001", server.user(result.user.getUserId()).getJSONObject("tp").getString("twitter"));
    }

    @Test
    public void vkLogin() throws Exception {
        NormalLoginTest.Result result = new NormalLoginTest.Result();
        Xinyd.VKLogin(result);
        ShadowActivity.IntentForResult vk = waitForResult(10485);
        shadowOf(activity).receiveResult(vk.intent, Activity.RESULT_OK, vk.intent);
        assertSaved(result, 8);
        assertEquals("10001", server.user(result.user.getUserId()).getJSONObject("tp").getString("vk"));
    }

    @Test
    public void amazonLogin() throws Exception {
        NormalLoginTest.Result result = new NormalLoginTest.Result();
        Xinyd.AmazonLogin(result);
        // As with Twitter, nothing is answered by the test; type 9 is expected.
        assertSaved(result, 9);
        assertEquals("10001", server.user(result.user.getUserId()).getJSONObject("tp").getString("amazon"));
    }

    // ---- error paths ----

    @Test
    public void wrongPasswordEmptyAccountAndOtherConfirmationAreRefused() throws Exception {
        String account = registered();
        NormalLoginTest.Result wrong = new NormalLoginTest.Result();
        Xinyd.accountLogin(account, "secret9", wrong);
        GameTestSupport.waitFor(wrong::done);
        // A wrong password reaches onFail with code 3 and the server's message.
        assertEquals("3 wrong password", wrong.failure);

        NormalLoginTest.Result empty = new NormalLoginTest.Result();
        // The empty account is refused before any request, so the "reg" count must not change.
        int registrations = server.requests("reg").size();
        Xinyd.registerAccount("", "secret1", "secret1", empty);
        GameTestSupport.waitFor(empty::done);
        assertEquals("1 The account must be 6 to 50 characters long.", empty.failure);
        assertEquals(registrations, server.requests("reg").size());

        NormalLoginTest.Result mismatched = new NormalLoginTest.Result();
        Xinyd.registerAccount(newAccount(), "secret1", "secret9", mismatched);
        GameTestSupport.waitFor(mismatched::done);
        // A mismatched confirmation reaches onComplete with an error response (short code 1) and
        // no user, not onFail.
        assertEquals(1, mismatched.response.getShortErrorCode());
        assertNull(mismatched.user);
    }

    @Test
    public void serverErrorCodesReachTheGame() throws Exception {
        // The server's next "reg" request fails with code 4, which reaches the game as the
        // response's short error code, not through onFail.
        server.failNext("reg", 4);
        NormalLoginTest.Result register = new NormalLoginTest.Result();
        Xinyd.registerAccount(newAccount(), "secret1", "secret1", register);
        GameTestSupport.waitFor(register::done);
        assertEquals(4, register.response.getShortErrorCode());
        assertNull(register.user);

        registered();
        // The saved account's "login" request fails, and lastUserLogin passes the server's message
        // to onFailed.
        server.failNext("login", 9);
        LastUser last = new LastUser();
        Xinyd.lastUserLogin(last);
        GameTestSupport.waitFor(() -> last.result != null);
        assertEquals("failed failure set by the test for login", last.result);
    }

    @Test
    public void cancelledSignInsReachTheGame() throws Exception {
        System.setProperty("standin.signin.id", "");
        NormalLoginTest.Result line = new NormalLoginTest.Result();
        Xinyd.lineLogin(line);
        ShadowActivity.IntentForResult lineScreen = waitForResult(530);
        // A cancelled Line screen reaches onFail as -5001 with the message "cancel".
        shadowOf(activity).receiveResult(lineScreen.intent, Activity.RESULT_CANCELED, lineScreen.intent);
        GameTestSupport.waitFor(line::done);
        assertEquals("-5001 cancel", line.failure);

        NormalLoginTest.Result vk = new NormalLoginTest.Result();
        Xinyd.VKLogin(vk);
        ShadowActivity.IntentForResult vkScreen = waitForResult(10485);
        // VK is answered with a cancel and no data at all.
        shadowOf(activity).receiveResult(vkScreen.intent, Activity.RESULT_CANCELED, null);
        GameTestSupport.waitFor(vk::done);
        // VK reports every failed sign-in alike.
        assertEquals("-101 " + XinydUtils.getWords("exception"), vk.failure);

        NormalLoginTest.Result amazon = new NormalLoginTest.Result();
        Xinyd.AmazonLogin(amazon);
        GameTestSupport.waitFor(amazon::done);
        // Only the code is compared; the message after the first space is not.
        assertEquals(-5001, Integer.parseInt(amazon.failure.split(" ")[0]));
    }

    // ---- helpers ----

    /** The game's listener got the user the server returned, and the DB holds it as the last login. */
    private void assertSaved(NormalLoginTest.Result result, int userType) throws Exception {
        // done() is also true for an error response, so the failure and isSuccess checks below are
        // both needed.
        GameTestSupport.waitFor(result::done);
        assertNull(result.failure);
        assertTrue(result.response.isSuccess());
        // userType is the type the tests expect for each path, e.g. 0 for a guest and 3 for an
        // account.
        assertEquals(userType, result.user.getUserType());
        // Waits until the DB's most recent login is this user, because the DB writes are
        // asynchronous.
        NormalLoginTest.waitSaved(activity, result.user.getUserId());
        assertTrue(server.user(result.user.getUserId()) != null);
    }

    private static String newAccount() {
        // String concatenation, not addition: millis ending in 123456 with counter 2 give
        // "api1234562".
        return "api" + System.currentTimeMillis() % 1000000 + (++accounts);
    }

    /** An account registered through the API form, saved in the DB. */
    private String registered() throws Exception {
        String account = newAccount();
        NormalLoginTest.Result result = new NormalLoginTest.Result();
        Xinyd.registerAccount(account, "secret1", "secret1", result);
        GameTestSupport.waitFor(result::done);
        // Waits for the DB row so that tests reading the saved user or calling lastUserLogin find
        // it.
        NormalLoginTest.waitSaved(activity, result.user.getUserId());
        return account;
    }

    private ShadowActivity.IntentForResult waitForResult(int requestCode) {
        // One-element array because the lambda cannot assign a local variable.
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        GameTestSupport.waitFor(() -> {
            // Each poll takes the next started-for-result intent off the shadow's queue, so
            // intents with another request code are used up and lost.
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null && next.requestCode == requestCode) {
                found[0] = next;
            }
            // Once found, later polls keep found[0] even if they take more intents off the queue.
            return found[0] != null;
        });
        return found[0];
    }
}
