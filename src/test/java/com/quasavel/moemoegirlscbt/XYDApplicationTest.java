/*
 * Checks three things the application does once the game has started. A low-memory call raises the
 * counter kept in the system property engine.lowMemoryCount. A crash sent to the default
 * uncaught-exception handler is written to engine.lastJavaException and then handed to the handler
 * held in the app's defaultUEH field. XYDUtils.exitProgram finishes the game activity and exits
 * with status 0. Each test calls GameTestSupport.start first, so the app and its handlers are in
 * place before anything is sent to them.
 */
package com.quasavel.moemoegirlscbt;

import static org.cocos2dx.lua.GameTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.GameTestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The shell's relays to the engine (its native stand-in records them in system properties) and its exit. */
@RunWith(RobolectricTestRunner.class)
public class XYDApplicationTest {

    /**
     * An unset property counts as 0, so a run where no low-memory relay has happened yet reads 0
     * rather than failing to parse.
     */
    private static int lowMemoryCount() {
        return Integer.parseInt(System.getProperty("engine.lowMemoryCount", "0"));
    }

    @Test
    public void lowMemoryIsRelayedToTheEngine() throws Exception {
        GameTestSupport.start();
        // System properties outlive a single test, so the check is relative to this reading: 2
        // before must become 3 after.
        int before = lowMemoryCount();

        RuntimeEnvironment.getApplication().onLowMemory();

        // Keeps running the main looper while polling, so a relay posted to the looper still
        // counts; fails after waitFor's 20 s limit.
        waitFor(() -> lowMemoryCount() == before + 1);
    }

    @Test
    public void aCrashReachesTheEngineAndThenThePreviousHandler() throws Exception {
        GameTestSupport.start();
        XYDApplication app = (XYDApplication) RuntimeEnvironment.getApplication();
        // The host has no handler that ends the process: the test stands in for the one the app found.
        List<Throwable> passedOn = new ArrayList<>();
        // The private field holds the handler the app passes crashes on to; setAccessible is
        // needed before it can be replaced.
        Field previous = XYDApplication.class.getDeclaredField("defaultUEH");
        previous.setAccessible(true);
        // From here on, whatever the app passes on lands in passedOn instead of reaching a handler
        // that would end the run.
        previous.set(app, (Thread.UncaughtExceptionHandler) (t, e) -> passedOn.add(e));
        IllegalStateException crash = new IllegalStateException("engine test crash");

        // Calls the installed default handler directly instead of throwing, so the test thread
        // keeps running to the assertions.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        // Throwable.toString gives "java.lang.IllegalStateException: engine test crash", which
        // contains the expected text.
        assertTrue(System.getProperty("engine.lastJavaException").contains("IllegalStateException: engine test crash"));
        assertEquals(1, passedOn.size());
        // The very same object must reach the previous handler, not a wrapper or a copy.
        assertSame(crash, passedOn.get(0));
    }

    /** System.exit would end the test run, so the test intercepts it. */
    @Test
    public void exitProgramFinishesTheGameAndEndsTheProcess() throws Exception {
        ActivityController<AppActivity> game = GameTestSupport.start();
        // -1 means that no exit was seen, because 0 is the code that is expected.
        AtomicInteger status = new AtomicInteger(-1);
        // Saved so that the finally block can restore it; otherwise later tests would run under
        // the intercepting manager.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Both checkPermission overrides allow everything, so checkExit is the only check that
            // interferes.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkPermission(Permission permission, Object context) {
            }

            @Override
            public void checkExit(int code) {
                status.set(code);
                // Throwing turns System.exit into an exception that returns to the test instead of
                // halting the JVM.
                throw new SecurityException("exit intercepted by the test");
            }
        });
        try {
            XYDUtils.exitProgram();
            // Reached only if exitProgram returns without trying to exit.
            fail("no exit");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(before);
        }

        // The exception ended exitProgram, yet the activity is already finishing, so the finish
        // happened before or during the exit attempt.
        assertTrue(game.get().isFinishing());
        assertEquals(0, status.get());
    }
}
