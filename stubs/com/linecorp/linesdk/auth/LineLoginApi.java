// Stand-in for the LINE SDK's LineLoginApi. The login intent carries one local test identity
// (id from the system property standin.signin.id, default "10001"; name from standin.signin.name,
// default "Test User"); the activity it names does not exist, so a test hands the intent back to
// onActivityResult, and getLoginResultFromIntent reads it: SUCCESS, or CANCEL for an empty id.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

public class LineLoginApi {
    private static final String EXTRA_ID = "standin.line.id";
    private static final String EXTRA_NAME = "standin.line.name";

    public static Intent getLoginIntent(Context context, String channelId) {
        return new Intent("com.linecorp.linesdk.auth.LOGIN")
                .putExtra(EXTRA_ID, System.getProperty("standin.signin.id", "10001"))
                .putExtra(EXTRA_NAME, System.getProperty("standin.signin.name", "Test User"));
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null || intent.getStringExtra(EXTRA_ID) == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null);
        }
        String id = intent.getStringExtra(EXTRA_ID);
        if (id.isEmpty()) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null);
        }
        return new LineLoginResult(LineApiResponseCode.SUCCESS, new LineProfile(id, intent.getStringExtra(EXTRA_NAME)),
                new LineCredential(new LineAccessToken("token-" + id)));
    }
}
