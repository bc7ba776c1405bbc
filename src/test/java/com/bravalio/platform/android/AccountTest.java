/*
 * Exercises the account calls Xinyd offers after a login, against the PlatformServer returned by
 * GameTestSupport. Before each test, the game is started with a random device ID and a random
 * sign-in id, and a guest login runs. Every listener appends a "callback:args" string to the told
 * list. next() waits for the oldest entry and removes it, so each assertion consumes exactly one
 * outcome, in order. The server keeps users and requests across tests, so tests read only what
 * they created themselves: the current uid, the newest request of a kind, or an email built from
 * the sign-in id. Some checks also read the local account table through UserDBManager.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.UserDBManager;
import com.bravalio.platform.android.utility.XinydUtils;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.GameTestSupport;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.LocalDate;
import java.time.Period;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.platform.PlatformServer;

/** Account calls the game makes after a login: binding, unbinding, bound types, player lookup, email, real name, server, settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The game's running activity, used for UserDBManager lookups and restored as the SDK's
     * activity after settingsTakeEffectOnLaterCalls.
     */
    private AppActivity activity;
    /**
     * Records users and requests across every test, so tests look things up by this test's uid.
     */
    private PlatformServer server;
    /**
     * The Amazon account id for this test. The assertions show tpBind returning it as tp_user_id.
     */
    private String signInId;
    /** What the listeners were told, as "callback:args". */
    private final List<String> told = new CopyOnWriteArrayList<>();

    /**
     * Shared by the Amazon and email binds. Only onComplete's data is JSON; it follows the
     * 9-character "complete:" prefix.
     */
    private final Xinyd.TpBindListener bindListener = new Xinyd.TpBindListener() {
        @Override
        public void onComplete(String data) {
            told.add("complete:" + data);
        }

        @Override
        public void onException(int errorCode, Exception e) {
            told.add("exception:" + errorCode + ":" + e);
        }

        @Override
        public void onFailed(int errorCode, String errorMessage, String data) {
            told.add("failed:" + errorCode + ":" + errorMessage + ":" + data);
        }
    };

    private final Xinyd.TpUnbindListener unbindListener = new Xinyd.TpUnbindListener() {
        @Override
        public void onComplete() {
            told.add("complete:");
        }

        @Override
        public void onFailed(int errorCode, String errorMessage) {
            told.add("failed:" + errorCode + ":" + errorMessage);
        }
    };

    /**
     * Records the user id of each completed login. Both the setup and the anonymous-only mode
     * check match it against uid().
     */
    private final Xinyd.XydLoginListener loginListener = new Xinyd.XydLoginListener() {
        @Override
        public void onComplete(XinydResponse response, XinydUser user) {
            told.add("login:" + user.getUserId());
        }

        @Override
        public void onException(XinydLoginException e) {
            told.add("login exception:" + e);
        }

        @Override
        public void onFail(int errorCode, String errorMessage) {
            told.add("login failed:" + errorMessage);
        }
    };

    @Before
    public void startAndSignInAsGuest() throws Exception {
        // Each test starts the game again and reads the server after the start.
        activity = GameTestSupport.start().get();
        server = GameTestSupport.server();
        // A device and a sign-in identity of its own: the server keeps both across tests.
        Constant.deviceID = "device-" + Long.toHexString(new Random().nextLong());
        // nextInt(10000000) returns 0 to 9999999, so the id is always 8 digits, between 20000000
        // and 29999999.
        signInId = String.valueOf(20000000 + new Random().nextInt(10000000));
        // tpBind to Amazon picks up this property, as tp_user_id equal to signInId shows.
        // cancelledAmazonSignInBindsNothing overrides it with an empty value.
        System.setProperty("standin.signin.id", signInId);
        // An empty user forces guestLogin to create an account for the new device ID. The
        // assertion then ties uid() to that guest.
        Constant.CURRENT_USER = new XinydUser();
        Xinyd.guestLogin(loginListener);
        String login = next();
        assertEquals("login:" + uid(), login);
    }

    @After
    public void clearSignInId() {
        // Cleared after each test so the id does not leak into later tests in the same JVM.
        System.clearProperty("standin.signin.id");
    }

    /** The next thing a listener was told, waited for. */
    private String next() {
        // told is a copy-on-write list because listeners can be called from threads other than the
        // test's. An unexpected extra callback shifts every later next() by one.
        GameTestSupport.waitFor(() -> !told.isEmpty());
        return told.remove(0);
    }

    private String uid() {
        // Read again on every call, because a login replaces CURRENT_USER. In
        // serverRefusalsReachTheListener the uid changes midway.
        return Constant.CURRENT_USER.getUserId();
    }

    /**
     * Precondition for the unbind, bound-types and player-lookup tests. It consumes the bind
     * outcome so the next next() sees only the call under test.
     */
    private void bindAmazon() throws Exception {
        Xinyd.tpBind(Xinyd.TpTypes.AMAZON, bindListener);
        assertTrue(next().startsWith("complete:"));
    }

    // ---- jobs ----

    @Test
    public void tpBindAddsTheSignedInAmazonAccount() throws Exception {
        Xinyd.tpBind(Xinyd.TpTypes.AMAZON, bindListener);

        // Strips the "complete:" prefix; the rest is the bound account as JSON.
        JSONObject bound = new JSONObject(next().substring("complete:".length()));
        assertEquals("amazon", bound.getString("tp_code"));
        assertEquals(signInId, bound.getString("tp_user_id"));
        // The server stores the Amazon id under the user's "tp" object, keyed "amazon".
        assertEquals(signInId, server.user(uid()).getJSONObject("tp").getString("amazon"));
        // Polled rather than checked once, because the local row can be written after the listener
        // has been told.
        GameTestSupport.waitFor(() -> UserDBManager.hasTpAccount(activity, uid(), "9"));
    }

    @Test
    public void tpUnbindRemovesTheAccount() throws Exception {
        bindAmazon();

        Xinyd.tpUnbind(Xinyd.TpTypes.AMAZON, unbindListener);

        assertEquals("complete:", next());
        // isNull is true whether the "amazon" key was removed or set to JSON null, so either
        // server behaviour passes.
        assertTrue(server.user(uid()).getJSONObject("tp").isNull("amazon"));
    }

    @Test
    public void boundTypesListTheDeviceAndAmazon() throws Exception {
        bindAmazon();

        Xinyd.getCurrentUserBindedTpTypes(new Xinyd.GetBindedTpTypesListener() {
            @Override
            public void onComplete(String data) {
                told.add(data);
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                told.add("failed:" + errorCode);
            }
        });

        JSONArray bound = new JSONArray(next());
        // Exactly two entries, with the guest login's anonymous binding first and Amazon second. A
        // third type or a different order fails the test.
        assertEquals(2, bound.length());
        assertEquals("anonymous", bound.getJSONObject(0).getString("tp_code"));
        assertEquals("amazon", bound.getJSONObject(1).getString("tp_code"));
        assertEquals(signInId, bound.getJSONObject(1).getString("tp_user_id"));
    }

    @Test
    public void tpUserGameInfoFindsThePlayerOfTheAmazonAccount() throws Exception {
        bindAmazon();

        Xinyd.getTpUserGameInfo(Xinyd.TpTypes.AMAZON, new Xinyd.GetTpUserGameInfoListener() {
            @Override
            public void onSuccess(String data) {
                told.add(data);
            }

            @Override
            public void onFailed(String type, int status, String errorMessage) {
                told.add("failed:" + status + ":" + errorMessage);
            }

            @Override
            public void onException(Exception e) {
                told.add("exception:" + e);
            }
        });

        // The lookup is keyed by the Amazon type. The player it returns is the current guest,
        // whose uid matches.
        assertEquals(uid(), new JSONObject(next()).getString("uid"));
    }

    @Test
    public void selectServerRecordsTheServerAndPlayer() throws Exception {
        // The game calls it from its GL thread: the request runs on the calling thread.
        activity.runOnGLThread(() -> Xinyd.selectServer(3, "player-3"));

        // Waits because the request starts on the GL thread, not on the test thread.
        GameTestSupport.waitFor(() -> !server.requests("update_played_server").isEmpty());
        JSONObject request = server.requests("update_played_server").get(0);
        // The server id 3 is sent as the string "3", next to the player and the current uid.
        assertEquals("3", request.getString("server_internal_id"));
        assertEquals("player-3", request.getString("player_id"));
        assertEquals(uid(), request.getString("uid"));
    }

    @Test
    public void bindEmailThenUpdateTheSubscription() throws Exception {
        // The sign-in id makes the address unique per test. Otherwise the server would see it
        // already bound to an earlier test's account.
        String email = "player" + signInId + "@example.com";
        Xinyd.bindEmail(email, "1", "0", "3", "player-3", "", bindListener);

        JSONObject bound = new JSONObject(next().substring("complete:".length()));
        assertEquals("mail", bound.getString("tp_code"));
        // The server keeps the bound address under bind_email on the user.
        assertEquals(email, server.user(uid()).getString("bind_email"));

        Xinyd.updateEmailSubscription(email, "true", new XinydUtils.onUpdateTpDataListener() {
            @Override
            public void onSuccessed() {
                told.add("updated");
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                told.add("failed:" + errorCode + ":" + errorMsg);
            }
        });
        assertEquals("updated", next());
        List<JSONObject> updates = server.requests("update_tp_data");
        // The newest update_tp_data request is taken because the server also holds those from
        // earlier tests.
        assertEquals("{\"subscribed\":\"true\"}", updates.get(updates.size() - 1).getString("tp_data"));
    }

    @Test
    public void bindRealNameGivesTheAge() throws Exception {
        Xinyd.bindRealName("张三", "110101199001011234", realNameListener());

        // Period.getYears counts whole years only. A birthday not yet reached this year lowers the
        // expected age by one.
        assertEquals("age:" + Period.between(LocalDate.of(1990, 1, 1), LocalDate.now()).getYears(), next());
    }

    @Test
    public void settingsTakeEffectOnLaterCalls() throws Exception {
        // The finally block puts all four shared settings back, because they are static and would
        // change later tests.
        try {
            // Language: SDK messages follow it; one without a word table is ignored.
            Xinyd.setLanguage(Xinyd.Language.LANG_ZH_CN);
            // An unsupported language leaves the previous one in place. The error below is
            // therefore in the LANG_ZH_CN word table.
            Xinyd.setLanguage("xx_XX");
            // An unknown type fails at once with -101, giving a message in the current language.
            Xinyd.tpUnbind("unknown", unbindListener);
            assertEquals("failed:-101:出错了，请重试。", next());

            // Debug mode: the SDK's log shows only while it is on.
            ShadowLog.clear();
            Xinyd.setDebugMode(true);
            Xinyd.tpUnbind(Xinyd.TpTypes.AMAZON, unbindListener);
            // Only the outcome is consumed here; the check is on the log, not on whether the
            // unbind worked.
            next();
            // The SDK logs under the tag "xydSDK". The log is cleared before each half, so each
            // count covers only one unbind.
            assertTrue(ShadowLog.getLogsForTag("xydSDK").size() > 0);
            ShadowLog.clear();
            Xinyd.setDebugMode(false);
            Xinyd.tpUnbind(Xinyd.TpTypes.AMAZON, unbindListener);
            next();
            assertEquals(0, ShadowLog.getLogsForTag("xydSDK").size());

            // Activity: later requests (here a permission request) go to the one set.
            Activity other = Robolectric.buildActivity(Activity.class).setup().get();
            Xinyd.setActivity(other);
            Xinyd.requestPermission(new String[]{Manifest.permission.CAMERA}, 28672, new Xinyd.OnRequestPermissionListener() {
                @Override
                public void onFailed(int refusedCode) {
                }

                @Override
                public void onSuccess() {
                }
            });
            // The permission request went to the other activity. Only its shadow shows a requested
            // permission.
            assertNotNull(shadowOf(other).getLastRequestedPermission());
            // The game's activity is restored at once, before the mode step, so the login below
            // runs with it.
            Xinyd.setActivity(activity);

            // Mode: anonymous-only logs in without any login screen.
            Xinyd.setMode(Xinyd.Mode.MODE_ANONYMOUS_ONLY);
            // In anonymous-only mode the login completes on its own, so told gets a "login:" entry
            // matching the new current user.
            Xinyd.login(loginListener, false);
            String login = next();
            assertEquals("login:" + uid(), login);
        } finally {
            Xinyd.setActivity(activity);
            Xinyd.setLanguage(Xinyd.Language.LANG_EN);
            Xinyd.setDebugMode(false);
            Xinyd.setMode(Xinyd.Mode.MODE_NORMAL);
        }
    }

    // ---- what these jobs rest on ----

    @Test
    public void bindingNeedsALoggedInUser() throws Exception {
        // An empty user stands for no login. tpBind reports an exception with code -3001 and never
        // reaches the server.
        Constant.CURRENT_USER = new XinydUser();

        Xinyd.tpBind(Xinyd.TpTypes.AMAZON, bindListener);

        assertTrue(next().startsWith("exception:-3001:"));
    }

    @Test
    public void cancelledAmazonSignInBindsNothing() throws Exception {
        // An empty sign-in id makes the Amazon step fail with -5001 before anything is bound.
        System.setProperty("standin.signin.id", "");

        Xinyd.tpBind(Xinyd.TpTypes.AMAZON, bindListener);

        assertTrue(next().startsWith("failed:-5001:"));
        // The user's "tp" object still holds a single key, so nothing was added.
        assertEquals(1, server.user(uid()).getJSONObject("tp").length());
    }

    @Test
    public void aStoredAccountChangedAtOnceKeepsTheChange() throws Exception {
        // Stored and changed straight away, as a first login that binds at once does: the change lands after the row.
        String[] ids = new String[50];
        // The 50 ids are the current uid plus "-0" to "-49", so they are unique to this run. Each
        // user is inserted and then updated straight away.
        for (int i = 0; i < ids.length; i++) {
            XinydUser user = new XinydUser();
            user.setUserId(ids[i] = uid() + "-" + i);
            UserDBManager.insertUser(activity, user);
            UserDBManager.updateUserType(activity, ids[i], XinydUser.XinydUserType.TYPE_AMAZON);
        }
        for (String id : ids) {
            // Each id is polled until its row exists with the Amazon type. A row that ends up with
            // its insert-time type never satisfies the wait.
            GameTestSupport.waitFor(() -> {
                XinydUser stored = UserDBManager.getUserById(activity, id);
                return stored != null && stored.getUserType() == XinydUser.XinydUserType.TYPE_AMAZON;
            });
        }
    }

    @Test
    public void serverRefusalsReachTheListener() throws Exception {
        // An Amazon bind the server refuses: this device records no Amazon account either.
        server.failNext("tp_user_bind", 9);
        Xinyd.tpBind(Xinyd.TpTypes.AMAZON, bindListener);
        assertTrue(next().startsWith("failed:-101:"));
        // Running the main looper's pending tasks first ensures any scheduled local write would
        // already have happened before the absence is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UserDBManager.hasTpAccount(activity, uid(), "9"));

        // Unbinding what is not bound: the server's error code.
        Xinyd.tpUnbind(Xinyd.TpTypes.AMAZON, unbindListener);
        // With nothing bound, the server's code 7 and message reach the listener unchanged.
        assertEquals("failed:7:no amazon account is bound", next());

        // An email bound to another account: refused with that account's player.
        String email = "taken" + signInId + "@example.com";
        Xinyd.bindEmail(email, "1", "0", "", "", "", bindListener);
        next();
        // The account that now owns the email. The refusal below must name it.
        String other = uid();
        // A new device ID makes the guest login below create a second account, which becomes the
        // current user.
        Constant.deviceID = "device-" + Long.toHexString(new Random().nextLong());
        // A separate listener adds a plain "login" entry, so the check on uid() in loginListener
        // does not apply to this switch.
        Xinyd.guestLogin(new Xinyd.XydLoginListener() {
            @Override
            public void onComplete(XinydResponse response, XinydUser user) {
                told.add("login");
            }

            @Override
            public void onException(XinydLoginException e) {
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
            }
        });
        next();
        Xinyd.bindEmail(email, "1", "0", "", "", "", bindListener);
        String refused = next();
        // The refusal has code 4. Its data is the JSON after the first '{', and names the owning
        // account's uid.
        assertTrue(refused, refused.startsWith("failed:4:"));
        assertEquals(other, new JSONObject(refused.substring(refused.indexOf('{'))).getString("uid"));

        // Updating the subscription of an email that is not bound.
        Xinyd.updateEmailSubscription("nobody@example.com", "true", new XinydUtils.onUpdateTpDataListener() {
            @Override
            public void onSuccessed() {
                told.add("updated");
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                told.add("failed:" + errorCode);
            }
        });
        // An address no account has bound gives code 7 from the server.
        assertEquals("failed:7", next());
    }

    @Test
    public void realNameChecksItsFieldsThenTheServer() throws Exception {
        Xinyd.bindRealName("", "110101199001011234", realNameListener());
        // An empty name fails locally with count 0, and no real_name_bind request carries this
        // uid.
        assertEquals("failed:姓名或身份证号码不可为空:0", next());
        assertTrue(server.requests("real_name_bind").stream().noneMatch(p -> p.optString("uid").equals(uid())));

        Xinyd.bindRealName("张三", "12345", realNameListener());
        // A malformed id number passes the local check and is refused by the server with count 1.
        assertEquals("failed:name or id number not valid:1", next());
    }

    /**
     * Built fresh for each call. It records the age on success, or the message and count on
     * failure.
     */
    private XinydUtils.onBindRealNameListener realNameListener() {
        return new XinydUtils.onBindRealNameListener() {
            @Override
            public void onSuccessed(int age) {
                told.add("age:" + age);
            }

            @Override
            public void onFailed(String msg, int errorNums) {
                told.add("failed:" + msg + ":" + errorNums);
            }
        };
    }
}
