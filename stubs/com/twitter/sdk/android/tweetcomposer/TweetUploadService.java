// Stand-in for Twitter Kit's TweetUploadService: the actions of the broadcasts by which the tweet
// composer tells the app how a tweet ended (sent by the stand-in ComposerActivity).
package com.twitter.sdk.android.tweetcomposer;

public class TweetUploadService {
    public static final String UPLOAD_SUCCESS = "com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS";
    public static final String UPLOAD_FAILURE = "com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE";
    public static final String TWEET_COMPOSE_CANCEL = "com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL";
}
