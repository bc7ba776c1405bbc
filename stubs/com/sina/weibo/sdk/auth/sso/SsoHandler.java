// Stand-in for the Weibo SDK's SsoHandler. authorize() signs in one local test identity at once:
// uid from the system property standin.signin.id (default "10001"), token "token-<uid>"; an empty
// id cancels. The user's name comes from the users/show API the project then asks. Nothing comes
// back through authorizeCallBack.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;

public class SsoHandler {
    public SsoHandler(Activity activity) {
    }

    public void authorize(WbAuthListener listener) {
        String id = System.getProperty("standin.signin.id", "10001");
        if (id.isEmpty()) {
            listener.cancel();
            return;
        }
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setUid(id);
        token.setToken("token-" + id);
        listener.onSuccess(token);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
