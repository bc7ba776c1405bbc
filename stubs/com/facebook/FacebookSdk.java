// Stand-in for the Facebook SDK's FacebookSdk: the one call the project makes. Its presence also
// switches on the Facebook branch that Xinyd probes with Class.forName.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    /** The real SDK reads its app id from the manifest here; the stand-in has nothing to set up. */
    public static void sdkInitialize(Context applicationContext) {
    }
}
