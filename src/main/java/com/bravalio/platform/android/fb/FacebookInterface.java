/*
 * Callback interfaces for Facebook operations: bind and login completion each deliver a
 * XinydResponse, token updates end in success, error (code and message) or cancel, and info checks
 * report openID, canSync and an exception.
 */
package com.bravalio.platform.android.fb;

import com.bravalio.platform.android.XinydResponse;

public class FacebookInterface {
    public interface OnBindCompleteListener{
        public void onComplete(XinydResponse response);
    }

    public interface OnUpdateTokenListener {
        public void onSuccess();

        public void onError(int errorCode, String errorMessage);

        public void onCancel();
    }

    public interface FbLoginListener{
        public void onComplete(XinydResponse response);
    }

    public interface OnCheckInfoListener {
        public void onComplete(XinydResponse response, String openID, int canSync, Exception e);
    }
}
