// Stand-in for Amazon Device Messaging's ADM. It reports support and registers the app without an ADM
// server: startRegister makes up a registration id, keeps it for the app as ADM does, and delivers it the
// way ADM does, in a REGISTRATION broadcast that the app's ADMMessageReceiver passes on to its handler.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;

public class ADM {
    static final String REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    static final String REGISTRATION_ID = "registration_id";

    private final Context context;

    public ADM(Context context) {
        this.context = context;
    }

    public boolean isSupported() {
        return true;
    }

    /** The id delivered by an earlier startRegister, or null. */
    public String getRegistrationId() {
        return context.getSharedPreferences("standin_adm", Context.MODE_PRIVATE).getString(REGISTRATION_ID, null);
    }

    public void startRegister() {
        String id = "standin-adm-" + context.getPackageName();
        context.getSharedPreferences("standin_adm", Context.MODE_PRIVATE).edit().putString(REGISTRATION_ID, id).apply();
        context.sendBroadcast(new Intent(REGISTRATION).setPackage(context.getPackageName())
                .addCategory(context.getPackageName()).putExtra(REGISTRATION_ID, id));
    }
}
