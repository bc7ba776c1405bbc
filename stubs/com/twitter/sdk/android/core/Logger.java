// Stand-in for Twitter Kit's Logger.
package com.twitter.sdk.android.core;

public interface Logger {
}
