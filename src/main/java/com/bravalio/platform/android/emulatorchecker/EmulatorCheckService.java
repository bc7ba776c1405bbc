/*
 * Runs the native emulator probe off the main thread and replies through the client's Messenger.
 * Each incoming message starts one probe on a new thread, and the reply's arg1 is 1 when
 * EmulatorChecker.isEmulator() returns true and 0 otherwise; the client maps 0 to ARM and 1 to
 * X86.
 */
package com.bravalio.platform.android.emulatorchecker;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class EmulatorCheckService extends Service {

    /**
     * Its binder is what onBind returns, so each client request arrives at ServiceHandler.
     */
    private Messenger mMessenger = new Messenger(new ServiceHandler());
    private Messenger cMessenger;

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

	private class ServiceHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Get the Messenger from client.
            cMessenger = msg.replyTo;
            // A final local makes the worker thread reply to this message's sender even if a later
            // request overwrites cMessenger.
            final Messenger client = msg.replyTo;

            // Start to check and get result.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Check emulator.
                    boolean result = EmulatorChecker.isEmulator();
                    // Send message to client.
                    Message m = Message.obtain(null, 0, result ? 1 : 0, 0);
                    try {
                        client.send(m);
                    } catch (RemoteException e) {
                        // If the send fails, no reply is sent; the client's delayed CRASH message
                        // then supplies the result.
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

}
