package org.cocos2dx.lua;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utility.XinydDBManager;
import com.bravalio.platform.android.utility.emulatorchecker.EmulatorCheckService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.function.BooleanSupplier;

import standin.platform.PlatformServer;

/**
 * Starts the game as a device would: the platform stand-in server on the settings' port, the
 * Application, then AppActivity created, started, resumed and shown, until the SDK's startup has
 * finished. The server and the SDK's static state live as long as the Robolectric sandbox, that
 * is the whole run, as all tests share one configuration.
 */
public final class GameTestSupport {
    public static final int PORT = 18080;
    private static PlatformServer server;

    private GameTestSupport() {
    }

    public static synchronized PlatformServer server() throws Exception {
        // Another test run on this machine may hold the settings' port: wait for it (up to 15 min).
        for (long end = System.currentTimeMillis() + 900000; server == null; Thread.sleep(1000)) {
            try {
                server = PlatformServer.start(PORT);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
        }
        return server;
    }

    /** AppActivity's start, waited for until Constant.isStartUpFinished. */
    public static ActivityController<AppActivity> start() throws Exception {
        server();
        Application app = RuntimeEnvironment.getApplication();
        // The host binds services; Robolectric needs to be told which binder a bind hands back.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EmulatorCheckService.class),
                Robolectric.setupService(EmulatorCheckService.class).onBind(null));
        // Robolectric's device has no ANDROID_ID; the SDK takes it as the device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "standin-android-id");
        Constant.isStartUpFinished = false;
        Constant.isGetGamePackageInfoFinished = false;
        // A new process: no browser login pending, and the SDK opens the database of this test's app.
        Constant.isFacebookWebLogin = false;
        Constant.googleMode = "";
        java.lang.reflect.Field db = XinydDBManager.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        waitFor(() -> Constant.isStartUpFinished);
        return controller;
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The view with this tag in any window on the activity's window manager (SDK screens, dialogs), or null. */
    public static View viewWithTag(Activity activity, Object tag) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View root : windows.getViews()) {
            View view = root.findViewWithTag(tag);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** Waits until a view with this tag shows, then returns it. */
    public static View waitForTag(Activity activity, Object tag) {
        waitFor(() -> viewWithTag(activity, tag) != null);
        return viewWithTag(activity, tag);
    }
}
