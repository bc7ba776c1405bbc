/*
 * Plays Xinyd's normal-mode login through the screens the SDK shows in a Robolectric AppActivity.
 * Each test calls an entry point, then finds views by tag, types into them and taps them until the
 * game's listener is told. Views are reached only through waitVisible, which polls until a tagged
 * view is shown, so the order of the tap and type calls follows the order in which screens appear.
 * Success is confirmed by reported: a tap on the login_success banner, a successful response and
 * the user becoming the DB's first row. Result, forgetSavedAccounts and waitSaved are also used by
 * LoginApiTest.
 */
package com.bravalio.platform.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.login.oversea.LoginManager;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.UserDBManager;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.GameTestSupport;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.platform.PlatformServer;

/**
 * Normal mode: the game calls Xinyd.login (or chooseAccount, bindEmail, changeBindEmail) and the
 * player taps through the screens ViewManager shows, against the platform stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class NormalLoginTest {
    /**
     * Counter that newAccount appends, so accounts made in the same millisecond still differ.
     */
    private static int accounts;
    private ActivityController<AppActivity> controller;
    private Activity activity;
    private PlatformServer server;
    private String deviceID;

    /** What the game's login listener was told. */
    static class Result implements Xinyd.XydLoginListener {
        /**
         * Volatile, so listener writes are visible to the test thread that polls done().
         */
        volatile XinydResponse response;
        volatile XinydUser user;
        volatile String failure;

        @Override
        public void onComplete(XinydResponse response, XinydUser user) {
            // Called for error responses as well as successes, so callers check isSuccess or the
            // short error code, not just done().
            this.response = response;
            this.user = user;
        }

        @Override
        public void onException(XinydLoginException e) {
            // The "exception " prefix keeps exceptions apart from onFail's "code message" form.
            failure = "exception " + e.getMessage();
        }

        @Override
        public void onFail(int errorCode, String errorMessage) {
            failure = errorCode + " " + errorMessage;
        }

        boolean done() {
            // True once any listener method has run; tests that expect no answer check that it
            // stays false.
            return response != null || failure != null;
        }
    }

    /** What the game's email listener was told. */
    static class Request implements LoginManager.DoRequestListener {
        /**
         * Holds "ok", "fail <code>" or "exception ..."; tests poll only until it is non-null.
         */
        volatile String result;

        @Override
        public void OnSuccess(String data) {
            result = "ok";
        }

        @Override
        public void OnFail(int code, String message) {
            result = "fail " + code;
        }

        @Override
        public void OnException(Exception e) {
            result = "exception " + e;
        }
    }

    @Before
    public void setUp() throws Exception {
        controller = GameTestSupport.start();
        activity = controller.get();
        server = GameTestSupport.server();
        Constant.mode = Xinyd.Mode.MODE_NORMAL;
        Constant.CURRENT_USER = new XinydUser();
        // The server keeps one guest per device; each test plays on a device of its own.
        deviceID = Constant.deviceID;
        Constant.deviceID = "device-" + System.nanoTime();
        // Without this, a user saved by an earlier test would log in by itself instead of showing
        // the login screen.
        forgetSavedAccounts(activity);
    }

    /** The SDK's database handle outlives a test; the saved accounts must not. Its writes are asynchronous. */
    static void forgetSavedAccounts(Activity activity) {
        // Each deletion finishes later, so the wait below polls until the list is empty.
        for (XinydUser user : UserDBManager.getAllUser(activity)) {
            UserDBManager.deleteUser(activity, user.getUserId());
        }
        GameTestSupport.waitFor(() -> UserDBManager.getAllUser(activity).isEmpty());
    }

    /** The user the DB holds as the last login (its writes are asynchronous), once it is uid. */
    static XinydUser waitSaved(Activity activity, String uid) {
        // Index 0 is the most recent login; the wait is for that row to be uid, not just for any
        // row to exist, since an older user may still be first.
        GameTestSupport.waitFor(() -> !UserDBManager.getAllUser(activity).isEmpty()
                && uid.equals(UserDBManager.getAllUser(activity).get(0).getUserId()));
        return UserDBManager.getAllUser(activity).get(0);
    }

    @After
    public void tearDown() {
        Constant.deviceID = deviceID;
        System.clearProperty("standin.signin.id");
    }

    @Test
    public void guestLoginFromTheLoginScreen() throws Exception {
        Result result = login();
        // The guest logs in, and the bind prompt that follows is dismissed with "later".
        tap("guest_login");
        tap("bind_guest_later");
        assertReported(result, 0);
        assertTrue(server.user(result.user.getUserId()).getBoolean("is_anonymous"));
    }

    @Test
    public void guestAutoLoginAsksTheFirstLoginToBind() throws Exception {
        Result first = new Result();
        // Called directly with true; the first login shows the bind prompt, which is tapped away.
        Xinyd.guestLogin(first, true);
        tap("bind_guest_later");
        assertReported(first, 0);

        // The saved guest logs in again; the next prompt is due at the fourth login.
        Result second = new Result();
        Xinyd.guestLogin(second, true);
        // Waits for the banner first, so the bind prompt's absence is checked once the screen has
        // settled.
        GameTestSupport.waitForTag(activity, "login_success");
        assertNull(GameTestSupport.viewWithTag(activity, "bind_guest_later"));
        assertReported(second, 0);
        // The device's saved guest is reused, so both logins report the same uid.
        assertEquals(first.user.getUserId(), second.user.getUserId());
    }

    @Test
    public void accountLogin() throws Exception {
        // The account exists only on the server, so login() shows the login screen instead of
        // logging in a saved user.
        String account = registerAndForget("secret1");
        Result result = login();
        type("login_account", account);
        type("login_password", "secret1");
        // The typed password is masked on screen.
        assertTrue(((EditText) waitVisible("login_password")).getTransformationMethod() instanceof PasswordTransformationMethod);
        tap("account_login");
        assertReported(result, 3);
        assertEquals(account, server.user(result.user.getUserId()).getString("login_email"));
    }

    @Test
    public void register() throws Exception {
        String account = newAccount();
        Result result = login();
        type("login_account", account);
        type("login_password", "secret1");
        // The register button uses the same two fields; this screen has no confirmation field.
        tap("register");
        assertReported(result, 3);
        assertEquals(account, server.user(result.user.getUserId()).getString("login_email"));
    }

    @Test
    public void savedAccountLogsInByItself() throws Exception {
        String account = newAccount();
        Result first = new Result();
        Xinyd.registerAccount(account, "secret1", "secret1", first);
        GameTestSupport.waitFor(first::done);
        // One more platform_user_login request after login() shows the saved account logged in
        // without a screen.
        int logins = server.requests("platform_user_login").size();

        Result result = login();
        assertReported(result, 3);
        assertEquals(first.user.getUserId(), result.user.getUserId());
        assertEquals(logins + 1, server.requests("platform_user_login").size());
    }

    @Test
    public void guestUpgradesToAnAccount() throws Exception {
        String account = newAccount();
        Result result = login();
        // guest_login leads to the bind prompt; filling in its form turns the same user into an
        // account.
        tap("guest_login");
        type("bind_guest_account", account);
        type("bind_guest_password", "secret1");
        tap("bind_guest_submit");
        assertReported(result, 3);
        JSONObject onServer = server.user(result.user.getUserId());
        assertEquals(account, onServer.getString("login_email"));
        // The upgraded user keeps its uid and is no longer anonymous on the server.
        assertFalse(onServer.getBoolean("is_anonymous"));
    }

    @Test
    public void guestBindsFacebook() throws Exception {
        // The id set here is read back below to check that the server bound exactly this identity.
        newSignInIdentity();
        Result result = login();
        tap("guest_login");
        tap("bind_guest_facebook");
        // The game gets the user read back from the DB, which may not hold the new type yet.
        String uid = reported(result).getUserId();
        // waitSaved runs inside the outer wait, so the DB is reread on each poll until the saved
        // type becomes 1.
        GameTestSupport.waitFor(() -> waitSaved(activity, uid).getUserType() == 1);
        assertEquals(System.getProperty("standin.signin.id"), server.user(result.user.getUserId()).getJSONObject("tp").getString("fb"));
    }

    @Test
    public void guestBindsGoogle() throws Exception {
        newSignInIdentity();
        Result result = login();
        tap("guest_login");
        tap("bind_guest_google");
        pickGoogleAccount("guest@example.com");
        String uid = reported(result).getUserId();
        GameTestSupport.waitFor(() -> waitSaved(activity, uid).getUserType() == 2);
        assertTrue(server.user(result.user.getUserId()).getJSONObject("tp").has("google"));
    }

    @Test
    public void facebookLogin() throws Exception {
        Result result = login();
        tap("facebook_login");
        // The browser signs in at the platform's page and comes back to the app's scheme.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertTrue(browser.getData().toString().startsWith(Constant.platformURL + "login/sdk_login?"));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getPackageName()
                + "://?tp_code=fb&id=10001&name=Test%20User&email=&access_token=fb-token")));
        assertReported(result, 1);
        assertEquals("10001", server.user(result.user.getUserId()).getJSONObject("tp").getString("fb"));

        // The saved Facebook account logs back in by itself, with the id it signed in with.
        assertReported(login(), 1);
        java.util.List<JSONObject> logins = server.requests("tp_user_login");
        // The last request is checked because the list holds every tp_user_login of the run.
        assertEquals("10001", logins.get(logins.size() - 1).getString("tp_user_id"));
    }

    @Test
    public void googleLogin() throws Exception {
        Result result = login();
        tap("google_login");
        pickGoogleAccount("player@example.com");
        assertReported(result, 2);
        assertTrue(server.user(result.user.getUserId()).getJSONObject("tp").has("google"));
    }

    @Test
    public void chooseAndDeleteSavedAccounts() throws Exception {
        // registered() pauses between accounts, so each has a later login second; the third is the
        // latest and starts selected.
        XinydUser first = registered();
        XinydUser second = registered();
        XinydUser third = registered();
        Result result = new Result();
        Xinyd.chooseAccount(result);
        GameTestSupport.waitForTag(activity, "choose_list");
        tap("choose_expand");
        ListView list = (ListView) GameTestSupport.viewWithTag(activity, "choose_list");
        // Rows: the saved accounts after the selected one (the latest login).
        ViewGroup row = (ViewGroup) list.getChildAt(1);
        String deleted = ((TextView) row.getChildAt(0)).getText().toString();
        // Child 1 of the row is the control that deletes that account; confirm_delete_yes confirms
        // it.
        row.getChildAt(1).performClick();
        tap("confirm_delete_yes");
        // DB deletions are asynchronous, so the test waits for two rows to remain.
        GameTestSupport.waitFor(() -> UserDBManager.getAllUser(activity).size() == 2);
        for (XinydUser user : UserDBManager.getAllUser(activity)) {
            // idOf maps the shown email back to a user id; none of the remaining users may have
            // it.
            assertFalse(user.getUserId().equals(idOf(deleted, first, second, third)));
        }

        tap("choose_expand");
        // The same ListView is reused after the deletion; row 0 is now the first unselected
        // account.
        row = (ViewGroup) list.getChildAt(0);
        String chosen = ((TextView) row.getChildAt(0)).getText().toString();
        // Clicking the row's text selects it, and choose_selected then shows the same email.
        row.getChildAt(0).performClick();
        assertEquals(chosen, ((TextView) GameTestSupport.viewWithTag(activity, "choose_selected")).getText().toString());
        tap("choose_login");
        assertReported(result, 3);
        assertEquals(idOf(chosen, first, second, third), result.user.getUserId());
    }

    @Test
    public void forgottenPasswordIsResetAndLogsIn() throws Exception {
        String account = registerAndForget("secret1");
        Result result = login();
        tap("forget_password");
        type("forget_account", account);
        tap("forget_send");
        waitVisible("forget_code");
        // server.emailToken returns the code the server made for that address, typed in as the
        // player would copy it from the email.
        type("forget_code", server.emailToken(account));
        tap("forget_check");
        waitVisible("forget_new_password");
        type("forget_new_password", "secret2");
        tap("forget_reset");
        assertReported(result, 3);
        assertEquals(account, server.user(result.user.getUserId()).getString("login_email"));
        // The latest platform_user_login request carried the new password, so the login after the
        // reset used it.
        assertEquals("secret2", server.requests("platform_user_login")
                .get(server.requests("platform_user_login").size() - 1).getString("password"));
    }

    @Test
    public void bindEmailThenChangeIt() throws Exception {
        XinydUser user = registered();
        Request bind = new Request();
        Xinyd.bindEmail(bind);
        // Addresses are built from the uid, so each run binds addresses the server has not seen.
        type("bind_email_address", "old" + user.getUserId() + "@example.com");
        tap("bind_email_send");
        waitVisible("bind_email_code");
        type("bind_email_code", server.emailToken("old" + user.getUserId() + "@example.com"));
        tap("bind_email_submit");
        GameTestSupport.waitFor(() -> bind.result != null);
        assertEquals("ok", bind.result);
        assertEquals("old" + user.getUserId() + "@example.com", server.user(user.getUserId()).getString("bind_email"));

        Request change = new Request();
        // The change flow first sends a code to the bound old address, then asks for the new
        // address and its own code.
        Xinyd.changeBindEmail(change);
        // The screen opens once the code has gone to the bound address.
        waitVisible("change_email_code");
        type("change_email_code", server.emailToken("old" + user.getUserId() + "@example.com"));
        type("change_email_new", "new" + user.getUserId() + "@example.com");
        tap("change_email_send");
        waitVisible("change_email_new_code");
        type("change_email_new_code", server.emailToken("new" + user.getUserId() + "@example.com"));
        tap("change_email_submit");
        GameTestSupport.waitFor(() -> change.result != null);
        assertEquals("ok", change.result);
        assertEquals("new" + user.getUserId() + "@example.com", server.user(user.getUserId()).getString("bind_email"));
    }

    // ---- error paths ----

    @Test
    public void wrongPasswordAndEmptyFieldsStayOnTheLoginScreen() throws Exception {
        String account = registerAndForget("secret1");
        Result result = login();
        type("login_account", account);
        tap("account_login");
        // With the password still empty, the screen refuses locally and only shows a toast.
        waitToast("Please enter a valid account and password.");
        type("login_password", "secret9");
        tap("account_login");
        // The server's error message is shown as a toast while the screen stays open.
        waitToast("wrong password");
        type("login_account", "");
        tap("register");
        waitToast("The account must be 6 to 50 characters long.");
        // None of the three attempts reached the listener, and the login screen is still shown.
        assertFalse(result.done());
        assertTrue(GameTestSupport.viewWithTag(activity, "account_login").isShown());
    }

    @Test
    public void savedAccountRefusedByTheServerOpensTheLoginScreen() throws Exception {
        registered();
        // The saved account's automatic login fails with code 9; the SDK falls back to the login
        // screen and toasts the server's message.
        server.failNext("platform_user_login", 9);
        Result result = login();
        GameTestSupport.waitForTag(activity, "account_login");
        waitToast("failure set by the test for platform_user_login");
        assertFalse(result.done());
    }

    @Test
    public void cancelledGoogleSignInKeepsTheLoginScreen() throws Exception {
        Result result = login();
        tap("google_login");
        ShadowActivity.IntentForResult picker = waitForResult(4000);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        // Waits for the helper to finish, so the checks below see the state after the cancel was
        // handled.
        GameTestSupport.waitFor(() -> !com.bravalio.platform.android.google.auth.GoogleLoginHelper.isRunning());
        assertFalse(result.done());
        assertTrue(GameTestSupport.viewWithTag(activity, "google_login").isShown());
    }

    // ---- helpers ----

    /** The sign-in stand-ins' identity for one test: an identity bound once stays bound on the server. */
    private static void newSignInIdentity() {
        // For example, nanoTime ending in 1234567 gives "21234567".
        System.setProperty("standin.signin.id", String.valueOf(20000000 + System.nanoTime() % 10000000));
    }

    private Result login() throws Exception {
        Result result = new Result();
        // Returns at once; the outcome arrives later in the returned Result.
        Xinyd.login(result, false);
        return result;
    }

    /** The banner shows; a tap on it hands the login to the game, and the DB saves the user. */
    private XinydUser reported(Result result) {
        // Taps the success banner, then waits for the listener and for the DB row.
        tap("login_success");
        GameTestSupport.waitFor(result::done);
        assertNull(result.failure);
        assertTrue(result.response.isSuccess());
        waitSaved(activity, result.user.getUserId());
        return result.user;
    }

    private void assertReported(Result result, int userType) {
        assertEquals(userType, reported(result).getUserType());
    }

    private static String newAccount() {
        // String concatenation: millis ending in 123456 with counter 3 give "acct1234563".
        return "acct" + System.currentTimeMillis() % 1000000 + (++accounts);
    }

    /** An account registered through the API form, saved in the DB as the game's last login. */
    private XinydUser registered() throws Exception {
        Result result = new Result();
        Xinyd.registerAccount(newAccount(), "secret1", "secret1", result);
        GameTestSupport.waitFor(result::done);
        waitSaved(activity, result.user.getUserId());
        // The DB orders saved accounts by their last login, in seconds.
        Thread.sleep(1100);
        return result.user;
    }

    /** An account on the server only, so that the login screen shows. */
    private String registerAndForget(String password) throws Exception {
        String account = newAccount();
        Result result = new Result();
        Xinyd.registerAccount(account, password, password, result);
        GameTestSupport.waitFor(result::done);
        // Waits for the asynchronous save before deleting; otherwise the save could land after the
        // deletion and leave the account saved.
        waitSaved(activity, result.user.getUserId());
        forgetSavedAccounts(activity);
        return account;
    }

    private static String idOf(String email, XinydUser... users) {
        for (XinydUser user : users) {
            // Compares with the email shown in the list; returns null if no user matches.
            if (user.getEmail().equals(email)) {
                return user.getUserId();
            }
        }
        return null;
    }

    private void pickGoogleAccount(String email) {
        ShadowActivity.IntentForResult picker = waitForResult(4000);
        // Answers the picker the way an account chooser does, with the name under
        // KEY_ACCOUNT_NAME.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email));
    }

    private ShadowActivity.IntentForResult waitForResult(int requestCode) {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        GameTestSupport.waitFor(() -> {
            // Each poll takes the next started-for-result intent off the queue; intents with
            // another request code are skipped and lost.
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null && next.requestCode == requestCode) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private void tap(String tag) {
        // Waits until the view is shown, so a screen still being built is not clicked too early.
        waitVisible(tag).performClick();
    }

    private void type(String tag, String text) {
        ((EditText) waitVisible(tag)).setText(text);
    }

    private View waitVisible(String tag) {
        GameTestSupport.waitFor(() -> {
            View view = GameTestSupport.viewWithTag(activity, tag);
            return view != null && view.isShown();
        });
        // Looks the view up again after the wait, because the lambda's view cannot be returned.
        return GameTestSupport.viewWithTag(activity, tag);
    }

    private void waitToast(String text) {
        // Polls until the most recent toast has this text; earlier toasts are not looked at.
        GameTestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
