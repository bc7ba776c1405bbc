package com.bravalio.platform.android.twitter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravalio.platform.android.Constant;
import com.twitter.sdk.android.tweetcomposer.TweetUploadService;

/**
 * Receives the outcome of the tweet composer opened by TwitterFunction.twitterShare, which Twitter
 * Kit broadcasts to the app (declared in the manifest), and tells the listener twitterShare kept in
 * Constant.onTwitterShareListener.
 */
public class TwitterShareReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Constant.onTwitterShareListener == null) {
            return;
        }
        if (TweetUploadService.UPLOAD_SUCCESS.equals(intent.getAction())) {
            Constant.onTwitterShareListener.onSuccess();
        } else if (TweetUploadService.UPLOAD_FAILURE.equals(intent.getAction())) {
            Constant.onTwitterShareListener.onFailure();
        } else if (TweetUploadService.TWEET_COMPOSE_CANCEL.equals(intent.getAction())) {
            Constant.onTwitterShareListener.onCancel();
        }
    }
}
