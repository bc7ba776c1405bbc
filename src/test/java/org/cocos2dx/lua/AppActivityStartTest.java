/*
 * Covers how the program starts and where that start fails. GameTestSupport.start brings up the
 * platform server on port 18080, creates the app and AppActivity, and waits until the SDK's
 * startup flag is set. The first test checks the init and startup results and the screen
 * Xinyd.login then shows. The other tests clear the SDK's static Constant flags, because the state
 * is shared across the whole run. They then check an init that does not finish, a startup that
 * retries after an error answer, and a startup against a closed port that only reports a network
 * error once its retries are used up.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.exception.XinydCallMethodBeforeInitException;
import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.XinydUtils;
import com.quasavel.moemoegirlscbt.XYDApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import standin.platform.PlatformServer;

/**
 * The program's start and the error paths it rests on. The first test is also the README's start
 * command: it prints what the start did and what Xinyd.login then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityStartTest {

    @Test
    public void startReachesInitAndStartupAgainstTheStandInServer() throws Exception {
        // The server is shared by the whole run, so the requests it recorded for earlier tests are
        // still there.
        PlatformServer server = GameTestSupport.server();
        System.out.println("[start] server up: http://127.0.0.1:" + server.port() + "/");
        // Counted before starting, so the check below sees only the requests made by this start.
        int asked = server.requests("get_game_package_info").size();
        Activity activity = GameTestSupport.start().get();

        System.out.println("[start] app created: " + RuntimeEnvironment.getApplication().getClass().getName()
                + ", activity " + activity.getClass().getName());
        System.out.println("[start] init finished: " + Constant.isInitFinished + " (" + Constant.platformURL + ", mode "
                + Constant.mode + ")");
        List<org.json.JSONObject> requests = server.requests("get_game_package_info");
        // The last recorded request belongs to this start; cpu_type is read from its body.
        String cpuType = requests.get(requests.size() - 1).getString("cpu_type");
        System.out.println("[start] startup finished: " + Constant.isStartUpFinished + " (cpu_type " + cpuType
                + ", device id " + Constant.deviceID + ")");
        assertTrue(RuntimeEnvironment.getApplication() instanceof XYDApplication);
        assertTrue(Constant.isInitFinished);
        assertTrue(Constant.isStartUpFinished);
        // Init points the SDK at the local server's port, which is GameTestSupport.PORT.
        assertEquals("http://127.0.0.1:18080/", Constant.platformURL);
        // Exactly one package-info request: a successful answer is not asked for again.
        assertEquals(asked + 1, requests.size());
        // libemulator_checker is built for this machine: x86 reads as an emulator, ARM as a device.
        assertEquals(System.getProperty("os.arch").matches("x86.*|i.86|amd64") ? "X86" : "ARM", cpuType);

        // The listener does nothing: only the screen that login shows is checked.
        Xinyd.login(new Xinyd.XydLoginListener() {
            @Override
            public void onComplete(XinydResponse response, XinydUser user) {
            }

            @Override
            public void onException(XinydLoginException e) {
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
            }
        }, false);
        GameTestSupport.waitForTag(activity, "guest_login");
        List<String> shown = new ArrayList<>();
        // Goes through every window on the activity's window manager, so SDK screens in their own
        // windows are included.
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            addTagged(root, shown);
        }
        System.out.println("[start] Xinyd.login shows: " + String.join(", ", shown));
        assertNotNull(GameTestSupport.viewWithTag(activity, "account_login"));
        assertNotNull(GameTestSupport.viewWithTag(activity, "login_password"));
    }

    /** Tagged views as tag "text" (or their hint), in window order. */
    private static void addTagged(View view, List<String> out) {
        // A TextView with a String tag shows its text, or its hint when the text is empty; for
        // example an empty field tagged login_password with hint "Password" gives login_password
        // "Password".
        if (view.getTag() instanceof String && view instanceof TextView) {
            TextView text = (TextView) view;
            out.add(view.getTag() + " \"" + (text.getText().length() > 0 ? text.getText() : text.getHint()) + "\"");
        } else if (view.getTag() instanceof String) {
            // Other views with a String tag give only the tag; views with no tag or a non-String
            // tag add nothing.
            out.add((String) view.getTag());
        }
        // Children are searched after their parent, so the list follows the depth-first order of
        // the tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                addTagged(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void initWithAnEnvWithoutURLLeavesTheSDKUninitialised() throws Exception {
        Activity activity = GameTestSupport.start().get();
        // Start leaves the flag true; it is cleared so that this init alone decides whether it
        // turns true again.
        Constant.isInitFinished = false;

        // These arguments name an environment with no platform URL, so init must leave the flag
        // false.
        Xinyd.init(activity, 1, "en_EN", 2, "gxb-client", "gxb-secret", false, "normal",
                activity.getPackageName(), activity.getPackageName());

        assertFalse(Constant.isInitFinished);
        // While the flag is false, both the direct check and startup throw the not-initialised
        // exception.
        assertThrows(XinydCallMethodBeforeInitException.class, XinydUtils::checkInit);
        assertThrows(XinydCallMethodBeforeInitException.class, Xinyd::startup);
    }

    @Test
    public void startupAsksAgainAfterAnErrorCodeAndFinishes() throws Exception {
        PlatformServer server = GameTestSupport.server();
        int asked = server.requests("get_game_package_info").size();
        // Cleared so that the start below asks for the package info again instead of reusing the
        // earlier answer.
        Constant.isGetGamePackageInfoFinished = false;
        // The server answers the next package-info request with an error, which startup has to
        // recover from.
        server.failNext("get_game_package_info", 1);

        GameTestSupport.start();

        assertTrue(Constant.isStartUpFinished);
        // Two requests: the one answered with the error and the retry that succeeded.
        assertEquals(asked + 2, server.requests("get_game_package_info").size());
    }

    @Test
    public void startupWithoutAnAnsweringServerShowsNetworkErrorAfterItsRetries() throws Exception {
        GameTestSupport.start();
        String closed;
        // Port 0 picks a free port; once the socket closes nothing listens there, so connections
        // to it fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
        // Both URLs are replaced, so no request can reach the working server.
        Constant.platformURL = closed;
        Constant.rootPlatformURL = closed;
        // Both flags are cleared so that startup runs its full package-info path again.
        Constant.isGetGamePackageInfoFinished = false;
        Constant.isStartUpFinished = false;
        long begin = System.currentTimeMillis();

        Xinyd.startup();

        // The first three failures each wait 5 s and ask again; only the fourth tells the player.
        GameTestSupport.waitFor(() -> System.currentTimeMillis() - begin >= 15000);
        // 15 s covers the three 5 s waits, and it stays within waitFor's 20 s limit.
        assertNull(ShadowToast.getTextOfLatestToast());
        GameTestSupport.waitFor(() -> XinydUtils.getWords("networkError").equals(ShadowToast.getTextOfLatestToast()));
        // Waits until the request is no longer in progress, so no late answer can change the flags
        // after the assertions.
        GameTestSupport.waitFor(() -> !Constant.isGetGamePackageInfoIng);
        assertFalse(Constant.isGetGamePackageInfoFinished);
        assertFalse(Constant.isStartUpFinished);
    }
}
