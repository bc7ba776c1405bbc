// Stand-in for Twitter Kit's TwitterAuthClient. authorize() signs in one local test identity at
// once and makes it the active session: id from the system property standin.signin.id (default
// "10001", numeric), name from standin.signin.name (default "Test User"); an empty id fails the
// sign-in as cancelled. Nothing comes back through onActivityResult.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        String id = System.getProperty("standin.signin.id", "10001");
        if (id.isEmpty()) {
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
            return;
        }
        TwitterSession session = new TwitterSession(new TwitterAuthToken("token-" + id, "secret-" + id),
                Long.parseLong(id), System.getProperty("standin.signin.name", "Test User"));
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        callback.success(new Result<>(session));
    }

    public int getRequestCode() {
        return 140;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
