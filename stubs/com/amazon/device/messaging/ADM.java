// Stand-in for Amazon Device Messaging's ADM. Inert: it reports support but holds no registration
// id, and startRegister registers nothing (no ADM server), so no id is ever delivered.
package com.amazon.device.messaging;

import android.content.Context;

public class ADM {
    public ADM(Context context) {
    }

    public boolean isSupported() {
        return true;
    }

    public String getRegistrationId() {
        return null;
    }

    public void startRegister() {
    }
}
