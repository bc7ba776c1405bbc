// Stand-in for Google Play services' GoogleAuthUtil: no service is asked. Whatever account was
// picked, it stands for the one local test identity, whose id is the system property
// standin.signin.id (default "10001"); an empty id makes the sign-in fail as cancelled
// (GoogleAuthException "UserCancelled").
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        return "standin-google-token-" + getAccountId(context, accountName);
    }

    public static String getAccountId(Context context, String accountName) throws GoogleAuthException, IOException {
        String id = System.getProperty("standin.signin.id", "10001");
        if (id.isEmpty()) {
            throw new GoogleAuthException("UserCancelled");
        }
        return id;
    }
}
