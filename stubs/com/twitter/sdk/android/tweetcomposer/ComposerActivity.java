// Stand-in for Twitter Kit's tweet composer activity. Builder.createIntent() gives an intent for
// it carrying the text, image and hashtags. Started, the stand-in posts nothing anywhere: the tweet
// counts as sent when the intent names a signed-in user, else as cancelled, and, as the real kit
// does, the outcome goes to the app as a TweetUploadService broadcast before the composer closes.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.twitter.sdk.android.core.TwitterSession;

public class ComposerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().hasExtra("EXTRA_USER_ID") ? TweetUploadService.UPLOAD_SUCCESS
                : TweetUploadService.TWEET_COMPOSE_CANCEL;
        sendBroadcast(new Intent(action).setPackage(getPackageName()));
        finish();
    }

    public static class Builder {
        private final Intent intent;

        public Builder(Context context) {
            intent = new Intent(context, ComposerActivity.class);
        }

        public Builder session(TwitterSession session) {
            intent.putExtra("EXTRA_USER_ID", session.getUserId());
            return this;
        }

        public Builder text(String text) {
            intent.putExtra("EXTRA_TEXT", text);
            return this;
        }

        public Builder image(Uri image) {
            intent.putExtra("EXTRA_IMAGE_URI", image);
            return this;
        }

        public Builder hashtags(String... hashtags) {
            intent.putExtra("EXTRA_HASHTAGS", TextUtils.join(" ", hashtags));
            return this;
        }

        public Intent createIntent() {
            return intent;
        }
    }
}
