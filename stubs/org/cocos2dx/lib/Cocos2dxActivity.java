// Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib.Cocos2dxActivity): a plain
// Activity with the one member the project calls, loading the engine stand-in's native library
// (stubs/native/cocos2dlua.c). The engine itself (GL view, Lua runtime) is not rebuilt here.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
    static {
        System.loadLibrary("cocos2dlua");
    }

    /** The engine runs the task on its GL thread; the stand-in runs it on a thread of its own. */
    public void runOnGLThread(Runnable runnable) {
        new Thread(runnable, "GLThread").start();
    }
}
