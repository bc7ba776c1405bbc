/*
 * Drives CN-mode login the way the game does: Xinyd.login on the GL thread, then clicks on the
 * views the SDK adds to the activity's window manager, with SMS codes and user records read from
 * the PlatformServer. startInCnMode gives each test a new device id and an empty saved-account
 * table, so every login starts from nothing saved. The listener collects the user, exception or
 * failure message into results, and loggedIn takes the first entry as the outcome. The view
 * helpers idle the main looper before searching, so pending UI work is shown first.
 */
package com.bravalio.platform.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.UserDBManager;
import com.eldero.gxb.wxapi.WXEntryActivity;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.GameTestSupport;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.Predicate;

import standin.platform.PlatformServer;

/** CN mode login (LoginView) driven from Xinyd.login as the game calls it, through taps on its windows. */
@RunWith(RobolectricTestRunner.class)
public class CnLoginTest {
    private ActivityController<AppActivity> controller;
    private AppActivity activity;
    private PlatformServer server;
    /**
     * Filled in callback order; tests clear it before another login so results.get(0) is that
     * login's outcome.
     */
    private final List<Object> results = new ArrayList<>();

    private final Xinyd.XydLoginListener listener = new Xinyd.XydLoginListener() {
        @Override
        public void onComplete(XinydResponse response, XinydUser user) {
            results.add(user);
        }

        @Override
        public void onException(XinydLoginException e) {
            results.add(e);
        }

        @Override
        public void onFail(int errorCode, String errorMessage) {
            results.add(errorMessage);
        }
    };

    @Before
    public void startInCnMode() throws Exception {
        controller = GameTestSupport.start();
        activity = controller.get();
        server = GameTestSupport.server();
        // The SDK is initialised again in CN mode after start, so the login below takes the
        // LoginView path.
        Xinyd.init(activity, 1, "zh_CN", 1, "gxb-client", "gxb-secret", false, Xinyd.Mode.MODE_CN,
                activity.getPackageName(), activity.getPackageName());
        // Cleared so third-party sign-ins give their default id, 10001 in the Weibo and WeChat
        // tests; an empty value makes them cancel.
        System.clearProperty("standin.signin.id");
        // A device of its own: the server keeps a device's quick account, bound or not, across tests.
        Constant.deviceID = "device-" + Long.toHexString(new Random().nextLong());
        // The SDK's database handle is static and outlives the test's data dir: start with no saved account.
        Constant.CURRENT_USER = new XinydUser();
        // Every saved account is deleted, then the test waits until the table reads empty before
        // any login starts.
        for (XinydUser saved : UserDBManager.getAllUser(activity)) UserDBManager.deleteUser(activity, saved.getUserId());
        GameTestSupport.waitFor(() -> UserDBManager.getAllUser(activity).isEmpty());
    }

    // ---- helpers: the SDK's windows on the activity's window manager ----

    private View find(Predicate<View> match) {
        // Runs posted UI work first so newly added windows and views are in the list.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View root : windows.getViews()) {
            View found = find(root, match);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Depth-first search, a view before its children, returning the first match.
     */
    private static View find(View view, Predicate<View> match) {
        if (match.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    private View waitFor(Predicate<View> match) {
        // Polls until a match exists, then returns a fresh lookup.
        GameTestSupport.waitFor(() -> find(match) != null);
        return find(match);
    }

    private static Predicate<View> text(String text) {
        return v -> v instanceof TextView && text.equals(((TextView) v).getText().toString());
    }

    private static Predicate<View> id(int id) {
        return v -> v.getId() == id;
    }

    private void tap(Predicate<View> match) {
        // The looper is idled after the click so its effects are shown before the next step looks
        // for views.
        waitFor(match).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Xinyd.login as the game calls it, from its GL thread. */
    private void gameLogin() {
        // An exception thrown by login on the GL thread is stored in results, so loggedIn's
        // assertion reports it instead of it being lost there.
        activity.runOnGLThread(() -> {
            try {
                Xinyd.login(listener, false);
            } catch (Exception e) {
                results.add(e);
            }
        });
    }

    /** Grants or refuses READ_PHONE_STATE as the system answers the request the SDK made. */
    private void answerPermission(boolean grant) {
        // Waits for the SDK's own request and checks it used code 31129, then delivers the answer
        // by calling onRequestPermissionsResult directly with that code.
        GameTestSupport.waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        assertEquals(31129, shadowOf(activity).getLastRequestedPermission().requestCode);
        if (grant) shadowOf(activity).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity.onRequestPermissionsResult(31129, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A phone number, "next", then the six code boxes filled with the code the server sent. */
    private void enterPhone(EditText field, String phone) {
        field.setText(phone);
        tap(text("下一步"));
        // The six code boxes have ids 0x300B to 0x3010 (0x300B + 5), so this waits for the last
        // box before the server is asked which code it sent to this phone.
        waitFor(id(0x3010));
        String code = server.smsCode(phone);
        assertNotNull(code);
        for (int i = 0; i < 6; i++) {
            ((EditText) find(id(0x300B + i))).setText(code.substring(i, i + 1));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private XinydUser loggedIn() {
        GameTestSupport.waitFor(() -> find(id(0x3012)) != null);
        // A tap on the banner ends the login.
        find(id(0x3012)).getRootView().performClick();
        GameTestSupport.waitFor(() -> !results.isEmpty());
        // The assertion message is the first result as a string, so a failure message or exception
        // from the listener shows in the report.
        assertTrue(String.valueOf(results.get(0)), results.get(0) instanceof XinydUser);
        return (XinydUser) results.get(0);
    }

    /** Quick login from the phone entry step; the bind offer that follows is put off. */
    private XinydUser quickLogin() {
        tap(text("快速登录"));
        // 确定 answers the data-loss prompt shown before the quick account is made.
        tap(text("确定"));
        tap(text("以后再说"));
        return loggedIn();
    }

    /** Whether a toast with this text was shown (the SDK's own dark toasts carry it in their view). */
    private boolean toasted(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        // Toasts with their own view are searched by their text views; plain text toasts fall
        // through to ShadowToast.showedToast.
        for (android.widget.Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (toast.getView() != null && find(toast.getView(), text(text)) != null) return true;
        }
        return ShadowToast.showedToast(text);
    }

    private void waitForToast(String text) {
        GameTestSupport.waitFor(() -> toasted(text));
    }

    // ---- jobs ----

    @Test
    public void phoneAndSmsCodeLoginAfterThePermissionGate() throws Exception {
        gameLogin();
        answerPermission(true);

        enterPhone((EditText) waitFor(id(0x3001)), "13800138000");

        XinydUser user = loggedIn();
        assertEquals(10, user.getUserType());
        // The first key of the server's tp record is mobile, and the new account is the one saved
        // on the device.
        assertEquals("mobile", server.user(user.getUserId()).getJSONObject("tp").names().getString(0));
        assertEquals(user.getUserId(), UserDBManager.getAllUser(activity).get(0).getUserId());
    }

    @Test
    public void quickLoginAfterTheDataLossPrompt() throws Exception {
        // With the permission granted up front no request is answered, and the login goes straight
        // on without answerPermission.
        shadowOf(activity).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        gameLogin();

        XinydUser user = quickLogin();

        assertEquals(0, user.getUserType());
        assertTrue(server.user(user.getUserId()).getBoolean("is_anonymous"));
        assertEquals(user.getUserId(), UserDBManager.getAllUser(activity).get(0).getUserId());
    }

    @Test
    public void bindPhoneToQuickAccount() throws Exception {
        shadowOf(activity).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        gameLogin();
        tap(text("快速登录"));
        tap(text("确定"));

        View bindPrompt = waitFor(text("绑定手机")).getRootView();
        // The EditText is looked up only within the bind prompt's root view, so a field in another
        // window cannot match.
        enterPhone((EditText) find(bindPrompt, v -> v instanceof EditText), "13900139000");
        // The banner stays under the code window until the bind is done.
        GameTestSupport.waitFor(() -> find(id(0x3010)) == null);

        XinydUser user = loggedIn();
        assertEquals(10, user.getUserType());
        assertEquals("13900139000", server.user(user.getUserId()).getJSONObject("tp").getString("mobile"));
        assertEquals(10, UserDBManager.getUserById(activity, user.getUserId()).getUserType());
    }

    @Test
    public void weiboLogin() throws Exception {
        shadowOf(activity).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        gameLogin();

        tap(text("微博登录"));

        XinydUser user = loggedIn();
        assertEquals(4, user.getUserType());
        assertEquals("Test User", user.getEmail());
        assertEquals("10001", server.user(user.getUserId()).getJSONObject("tp").getString("wb"));
        assertEquals(4, UserDBManager.getAllUser(activity).get(0).getUserType());
    }

    @Test
    public void weixinLogin() throws Exception {
        shadowOf(activity).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        gameLogin();

        tap(text("微信登录"));
        // WeChat answers its entry activity, which hands the code back to the game activity.
        Intent toEntry = shadowOf(activity).getNextStartedActivity();
        // setup runs the entry activity through its lifecycle; the intent it starts is then read
        // from the application, not from the game activity.
        Robolectric.buildActivity(WXEntryActivity.class, toEntry).setup();
        Intent toGame = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller.newIntent(toGame);

        XinydUser user = loggedIn();
        assertEquals(5, user.getUserType());
        assertEquals("10001", server.user(user.getUserId()).getJSONObject("tp").getString("wx"));
        assertEquals(5, UserDBManager.getAllUser(activity).get(0).getUserType());
    }

    @Test
    public void userAgreementFromTheCodeScreenAndBack() throws Exception {
        shadowOf(activity).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        gameLogin();
        ((EditText) waitFor(id(0x3001))).setText("13700137000");
        tap(text("下一步"));

        tap(text("友塔游戏服务协议"));
        assertNotNull(find(text("友塔游戏服务条款")));
        // The agreement body is told apart from the short link label by containing 服务协议 and being
        // longer than 40 characters.
        assertNotNull(find(v -> v instanceof TextView && ((TextView) v).getText().toString().contains("服务协议")
                && ((TextView) v).getText().length() > 40));
        tap(text("返回"));
        // Back returns to the code screen, shown by its last box 0x3010 still being present.
        assertNotNull(find(id(0x3010)));
    }

    @Test
    public void accountChooserAddsAnAccountAndSwitchesBack() throws Exception {
        shadowOf(activity).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        gameLogin();
        XinydUser quick = quickLogin();

        // Next start: the saved quick account logs in again; "switch account", then "add new account".
        results.clear();
        gameLogin();
        // The quick account's bind offer is put off again before switching accounts.
        tap(text("以后再说"));
        tap(text("切换账号"));
        tap(text("添加新账号"));
        Thread.sleep(1100); // saved accounts are ordered by their last login, in whole seconds
        enterPhone((EditText) waitFor(id(0x3001)), "13600136000");
        XinydUser phone = loggedIn();
        assertEquals(10, phone.getUserType());

        // Next start: the phone account is first; pick the quick account from the list and log in.
        results.clear();
        gameLogin();
        tap(text("切换账号"));
        tap(v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null); // the arrow opening the list
        // Only text views two levels under a ListView are list rows, so the selected-account label
        // 0x3008 cannot itself match the quick account's email.
        tap(v -> v instanceof TextView && v.getParent() != null && v.getParent().getParent() instanceof ListView
                && quick.getEmail().equals(((TextView) v).getText().toString()));
        assertEquals(quick.getEmail(), ((TextView) find(id(0x3008))).getText().toString());
        tap(text("登录"));
        tap(text("以后再说"));

        assertEquals(quick.getUserId(), loggedIn().getUserId());
        // Switching back keeps both accounts saved.
        assertEquals(2, UserDBManager.getAllUser(activity).size());
    }

    // ---- what these jobs rest on ----

    @Test
    public void refusedPhoneStatePermissionEndsTheGame() throws Exception {
        gameLogin();
        answerPermission(false);

        // After the refusal the activity finishes and no phone entry field is opened.
        waitForToast("未获取到权限，游戏将无法登录");
        assertTrue(activity.isFinishing());
        assertNull(find(id(0x3001)));
    }

    @Test
    public void phoneNumberMustHaveElevenDigits() throws Exception {
        shadowOf(activity).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        gameLogin();
        ((EditText) waitFor(id(0x3001))).setText("1380013");
        tap(text("下一步"));

        assertTrue(toasted("请输入正确手机号"));
        // No verification code request carries the seven-digit number, so the length check stops
        // it before the server.
        assertEquals(0, server.requests("get_verification_code").stream()
                .filter(p -> p.optString("login_email").equals("1380013")).count());
        assertNotNull(find(id(0x3001)));
    }

    @Test
    public void wrongSmsCodeKeepsTheCodeScreen() throws Exception {
        shadowOf(activity).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        gameLogin();
        ((EditText) waitFor(id(0x3001))).setText("13500135000");
        tap(text("下一步"));
        waitFor(id(0x3010));
        // Picks a code that is not the one sent: 000000, or 111111 if the server sent 000000.
        String wrong = server.smsCode("13500135000").equals("000000") ? "111111" : "000000";
        for (int i = 0; i < 6; i++) {
            ((EditText) find(id(0x300B + i))).setText(wrong.substring(i, i + 1));
        }

        waitForToast("wrong verification code");
        // The code screen stays, 0x3012 never appears and no listener callback runs, so the wrong
        // code does not end the login.
        assertNotNull(find(id(0x3010)));
        assertNull(find(id(0x3012)));
        assertTrue(results.isEmpty());
    }

    @Test
    public void serverErrorOnSignInStaysOnPhoneEntry() throws Exception {
        shadowOf(activity).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        gameLogin();
        // Set before the tap, so the Weibo sign-in's server step is refused.
        server.failNext("tp_login", 1001);

        tap(text("微博登录"));

        waitForToast("failure set by the test for tp_login");
        assertNotNull(find(id(0x3001)));
        assertNull(find(id(0x3012)));
        assertTrue(UserDBManager.getAllUser(activity).isEmpty());
    }

    @Test
    public void cancelledWeiboAndWeixinSignInsStayOnPhoneEntry() throws Exception {
        shadowOf(activity).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        gameLogin();
        // An empty sign-in id makes both Weibo and WeChat report a cancel; finally clears it so
        // the following tests get the default id again.
        System.setProperty("standin.signin.id", "");
        try {
            tap(text("微博登录"));
            waitForToast("登录取消");
            ShadowToast.reset();

            tap(text("微信登录"));
            Robolectric.buildActivity(WXEntryActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
            waitForToast("登录取消");
        } finally {
            System.clearProperty("standin.signin.id");
        }
        // After the cancel, the WeChat entry activity starts nothing toward the game activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNotNull(find(id(0x3001)));
        assertTrue(results.isEmpty());
    }
}
