// Stand-in for Twitter Kit's Twitter: initialize() has nothing to set up.
package com.twitter.sdk.android.core;

public class Twitter {
    public static void initialize(TwitterConfig config) {
    }
}
