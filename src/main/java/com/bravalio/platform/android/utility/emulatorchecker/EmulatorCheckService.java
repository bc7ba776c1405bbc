/*
 * Answers an emulator check for a bound client over Messengers: onBind returns the binder of
 * ServiceHandler, which saves each request's replyTo and starts a thread that sends back a message
 * with what 0 and arg1 1 if the native isEmulator returns true, else 0.
 */
package com.bravalio.platform.android.utility.emulatorchecker;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class EmulatorCheckService extends Service {

    private Messenger cMessenger;

    private Messenger mMessenger = new Messenger(new ServiceHandler());

    //创建Handler
    private class ServiceHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            cMessenger = msg.replyTo;

            // The native call runs off the handler's thread, and the reply goes to whatever
            // cMessenger holds when the thread sends it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message mm = Message.obtain(null, 0, EmulatorChecker.isEmulator() ? 1 : 0, 0);
                    try {
                        cMessenger.send(mm);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }
}
