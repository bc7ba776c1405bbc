// Stand-in for the VK SDK's VKSdk. login() opens a (non-existent) login activity for result with
// an intent carrying one local test identity (id from the system property standin.signin.id,
// default "10001"; name from standin.signin.name, default "Test User"); a test hands the intent
// back to onActivityResult, which answers the callback with an access token, or with a
// VK_CANCELED error for an empty id or a result other than RESULT_OK.
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.sdk.api.VKError;

public class VKSdk {
    private static final int REQUEST_CODE = 10485;
    private static final String EXTRA_ID = "standin.vk.id";

    public static void initialize(Context context) {
    }

    public static void login(Activity activity, String... scope) {
        activity.startActivityForResult(new Intent("com.vk.sdk.LOGIN")
                .putExtra(EXTRA_ID, System.getProperty("standin.signin.id", "10001")), REQUEST_CODE);
    }

    public static boolean isLoggedIn() {
        return VKAccessToken.currentToken() != null;
    }

    /** Answers only the login's request code; returns false for any other. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        String id = data == null ? null : data.getStringExtra(EXTRA_ID);
        if (resultCode != Activity.RESULT_OK || id == null || id.isEmpty()) {
            callback.onError(new VKError(VKError.VK_CANCELED));
        } else {
            callback.onResult(VKAccessToken.signIn(id));
        }
        return true;
    }
}
