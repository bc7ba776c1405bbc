/*
 * Receives Amazon Device Messaging events. MessageAlertReceiver forwards incoming broadcasts to
 * this handler. onMessage turns the intent extras into a map and hands it to the push notification
 * code, and onRegistered passes each new registration id to AmazonServerHandler. Unregistration
 * and registration errors are received but not acted on.
 */
package com.bravalio.platform.android.amazon.notification;

import android.content.Intent;
import android.os.Bundle;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.bravalio.platform.android.extra.XinydExtra;
import com.bravalio.platform.android.utility.XinydUtils;

public class AmazonADMHandler extends ADMMessageHandlerBase {

    /**
     * Names AmazonADMHandler as its target, so every message and registration broadcast it
     * receives is handled by this class.
     */
    public static class MessageAlertReceiver extends
            ADMMessageReceiver {
        public MessageAlertReceiver() {
            super(AmazonADMHandler.class);
        }
    }

    /**
     * Android creates services through a public no-argument constructor, so this one must stay
     * even though the base constructor it calls is deprecated.
     */
    @SuppressWarnings("deprecation")
    public AmazonADMHandler() {
        super(AmazonADMHandler.class.getName());
    }

    public AmazonADMHandler(final String className) {
        super(className);
    }

    @Override
    protected void onMessage(final Intent intent) {
        final Bundle extras = intent.getExtras();
        XinydExtra.pushNotification(this, (java.util.Map) XinydUtils.bundleToHashMap(extras)); // ADM message data are strings
    }

    @Override
    protected void onRegistered(final String newRegistrationId) {
        XinydUtils.logE("onRegistered : " + newRegistrationId);
        // A fresh handler object is created for each registration, and the new id is passed to it.
        new AmazonServerHandler().registerAppInstance(newRegistrationId);
    }

    @Override
    protected void onUnregistered(final String oldRegistrationId) {

    }

    @Override
    protected void onRegistrationError(final String string) {

    }
}
