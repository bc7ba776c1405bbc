package com.bravalio.platform.android.emulatorchecker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utility.XinydFileUtils;
import com.bravalio.platform.android.utility.XinydUtils;

/**
 * Binds EmulatorCheckService and reports "ARM", "X86" or "" through CheckResult. Constant.activity
 * must be set before checkEmulator is called.
 */
public class EmulatorChecker {
    public static final int CRASH = -1;
    public static final int ARM = 0;
    public static final int X86 = 1;

    static {
        // Provides the native isEmulator. If the library is missing, loading this class fails.
        System.loadLibrary("emulator_checker");
    }

    /**
     * Check result callback.
     */
    public interface CheckResult {
        /**
         * Result callback.
         *
         * @param cpuType "ARM", "X86", or an empty string when unknown.
         */
        public abstract void onReceive(String cpuType);
    }

    private boolean isChecked = false;
    private CheckResult result;
    
    /**
     * Check the Android environment to see if they are on an emulator.
     *
     * @param result Callback receiving the detected CPU type.
     */
    public void checkEmulator(CheckResult result) {
        // A missing or unparsable recorded_cpu_type.txt is rewritten as "0", and the check goes
        // ahead.
        int recorded_cpu_type = 0;
        try {
        	recorded_cpu_type = Integer.parseInt(XinydFileUtils.readContentFromFile(XinydFileUtils.getLocalFile(null, "", "recorded_cpu_type.txt")));
        } catch(Exception e) {
        	XinydFileUtils.writeContentToFile(XinydFileUtils.getLocalFile(null, "", "recorded_cpu_type.txt"), "0");
        }

        // A stored 1 skips the service and reports "" right away, on the caller's thread.
        if (recorded_cpu_type == 1) {
            result.onReceive("");
            return;
        }
        
        // Set up the handler and bind the check service on the UI thread.
        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isChecked gates both the connection callback and ClientHandler. It must be true
                // before binding, or the check request is never sent.
                isChecked = true;
                // Fallback message reporting CRASH if no result arrives within a second.
                mHandler = new ClientHandler();
                mMessenger = new Messenger(mHandler);
                Message m = Message.obtain(null, 0, CRASH, 0);
                // This uses what=0, the same as the service reply, so removeMessages(0) in
                // ClientHandler drops whichever of the two is still queued. The first one to
                // arrive wins.
                mHandler.sendMessageDelayed(m, 1000);

                EmulatorChecker.this.result = result;
                startCheckService();
            }
        });
    }

    private void startCheckService() {
        Intent mIntent = new Intent(Constant.activity, EmulatorCheckService.class);
        // BIND_AUTO_CREATE starts the service if needed. onServiceConnected then runs on the main
        // thread.
        Constant.activity.bindService(mIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    
    /**
     * Check the Android environment to see if they are on an emulator in native C code.
     * This is a native API.
     */
    native static boolean isEmulator();


    private Messenger sMessenger;

    private ServiceConnection mServiceConnection = new MyServiceConnection();

    private class MyServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // A connection that arrives after a result was already delivered sends no request.
            if (!isChecked) return;
            sMessenger = new Messenger(service);

            // Send message to check.
            Message m = Message.obtain();
            // The service replies to this Messenger, so the result reaches ClientHandler.
            m.replyTo = mMessenger;
            try {
                sMessenger.send(m);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
        }
    }

    private Messenger mMessenger;

    private ClientHandler mHandler;

    private class ClientHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only the first message of a check is reported. Afterwards isChecked is false and
            // later messages are ignored.
            if (!isChecked) return;
            removeMessages(0);
            /*
             * If CRASH(-1), crash reason is unknown. If ARM(0), not in
             * emulator. If X86(1), in emulator.
             */
            if (msg.arg1 == EmulatorChecker.CRASH) result.onReceive("");
            else if (msg.arg1 == EmulatorChecker.ARM) result.onReceive("ARM");
            else if (msg.arg1 == EmulatorChecker.X86) result.onReceive("X86");
            else {
            	XinydUtils.logE("Unexpected cpu type:" + msg.arg1);
            	result.onReceive("");
            }
            isChecked = false;
            try {
                // unbindService can throw if the connection is not registered. That exception is
                // caught so the result already delivered stands.
                Constant.activity.unbindService(mServiceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
