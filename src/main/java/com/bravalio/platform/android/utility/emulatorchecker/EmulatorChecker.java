/*
 * Learns from EmulatorCheckService, over a Messenger exchange, which value its native check gives
 * and reports it to a CheckResult as "ARM", "X86" or an empty string. checkEmulator first reads a
 * cached flag file, then on the UI thread arms a one-second timeout and binds the service;
 * onServiceConnected sends the reply Messenger, and ClientHandler acts on whichever comes first,
 * the reply or the timeout, then unbinds. isChecked is set before binding and cleared after the
 * first result, so later messages are ignored.
 */
package com.bravalio.platform.android.utility.emulatorchecker;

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

public class EmulatorChecker {

    /**
     * Possible arg1 values: the service replies 0 or 1, and the timeout message carries -1.
     */
    public static final int ARM = 0;
    public static final int X86 = 1;
    public static final int CRASH = -1;

    private boolean isChecked = false;
    private ServiceConnection mServiceConnection = new MyServiceConnection();
    private Messenger mMessenger;
    private Messenger sMessenger;
    private CheckResult result;
    private ClientHandler mHandler;

    static native boolean isEmulator();

    static {
        System.loadLibrary("emulator_checker");
    }

    /**
     * 开启检测Service
     */
    private void startCheckService() {
        Intent intent = new Intent(Constant.activity, EmulatorCheckService.class);
        Constant.activity.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void checkEmulator(final CheckResult result) {

        boolean isArm = false;
        try {
            // File content 1 skips the check and reports an empty string at once; a read or parse
            // failure writes 0 to the file and the check proceeds.
            String s = XinydFileUtils.readContentFromFile(XinydFileUtils.getLocalFile(null, "", "recorded_cpu_type.txt"));
            isArm = Integer.parseInt(s) == 1;
        } catch (Exception e) {
            XinydFileUtils.writeContentToFile(XinydFileUtils.getLocalFile(null, "", "recorded_cpu_type.txt"), "0");
        }
        if(isArm) {
            result.onReceive("");
            return;
        }

        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isChecked = true;
                mHandler = new ClientHandler();
                mMessenger = new Messenger(mHandler);

                //做1s超时处理
                Message msg = Message.obtain(null, 0, -1, 0);
                // The timeout and the service reply both use what 0, so removeMessages(0) in the
                // handler drops this pending timeout when a reply arrives first.
                mHandler.sendMessageDelayed(msg, 1000);

                EmulatorChecker.this.result = result;

                //开始启动检测Service
                startCheckService();
            }
        });
    }


    private class MyServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

            // Without an active check the connection is left idle and no request is sent.
            if (isChecked) {
                sMessenger = new Messenger(iBinder);

                Message message = Message.obtain();

                //绑定Messenger
                message.replyTo = mMessenger;

                try {
                    //像Service发送消息
                    sMessenger.send(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    }

    public interface CheckResult {
        void onReceive(String type); //type:"ARM" / "X86"，异常或无法区分时为空字符串
    }

    private class ClientHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Example: a reply with arg1 1 cancels the timeout, reports "X86" and unbinds; if the
            // timeout came first, isChecked is already false and the late reply is ignored.
            if (isChecked) {
                this.removeMessages(0);
                if (msg.arg1 == CRASH) {
                    result.onReceive("");
                } else if (msg.arg1 == ARM) {
                    result.onReceive("ARM");
                } else if (msg.arg1 == X86) {
                    result.onReceive("X86");
                } else {
                    //不应该出现的
                    XinydUtils.logE("Unexpected cpu type:" +msg.arg1);
                    result.onReceive("");
                }
                //重置检测标记，避免等待超时后再回来继续进行而产生崩溃
                isChecked = false;

                //解绑检测Service
                try {
                    Constant.activity.unbindService(mServiceConnection);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
