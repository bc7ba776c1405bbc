/*
 * Keeps the application context and the game's main activity in statics for other classes, and
 * forwards Java crashes and low-memory warnings to native code. The crash handler installed in
 * onCreate turns the stack trace into a string for native code, then hands the crash to the
 * handler that was in place before.
 */
package com.quasavel.moemoegirlscbt;

import android.app.Application;
import android.content.Context;

import com.bravalio.platform.android.XinydTracking;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.cocos2dx.lib.Cocos2dxActivity;

public class XYDApplication extends Application {
    private static Context context;
    private static Cocos2dxActivity mainActivity;

    private Thread.UncaughtExceptionHandler defaultUEH;

    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();
        XinydTracking.initTracking(this);

        // Must be read before the new handler is installed; reading it afterwards would make the
        // handler call itself.
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                PrintStream ps = new PrintStream(os);
                try {
                    e.printStackTrace(ps);
                    ps.close();
                    os.close();
                    // If the native call throws, the error is ignored so the previous handler
                    // below still runs.
                    nativeOnJavaException(os.toString());
                } catch (Exception ex) {
                }
                defaultUEH.uncaughtException(t, e);
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // Skipped until setMainActivity has been called; the native callback then runs on the GL
        // thread, not the main thread.
        if (getMainActivity() != null) {
            getMainActivity().runOnGLThread(new Runnable() {
                public void run() {
                    nativeOnLowMemory();
                }
            });
        }
    }

    public static Context getAppContext() {
        return context;
    }

    public static Cocos2dxActivity getMainActivity() {
        return mainActivity;
    }

    public static void setMainActivity(Cocos2dxActivity mainActivity) {
        XYDApplication.mainActivity = mainActivity;
    }

    private static native void nativeOnLowMemory();
    private static native void nativeOnJavaException(String info);
}
