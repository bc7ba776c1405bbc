// Stand-in for Amazon Device Messaging's ADMMessageHandlerBase: the IntentService the app extends
// to receive messages and registration ids. The stand-in hands a REGISTRATION intent's id to onRegistered
// and every other intent to onMessage.
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService {
    public ADMMessageHandlerBase(String className) {
        super(className);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (ADM.REGISTRATION.equals(intent.getAction())) {
            onRegistered(intent.getStringExtra(ADM.REGISTRATION_ID));
        } else {
            onMessage(intent);
        }
    }

    protected abstract void onMessage(Intent intent);

    protected abstract void onRegistered(String registrationId);

    protected abstract void onUnregistered(String registrationId);

    protected abstract void onRegistrationError(String errorId);
}
