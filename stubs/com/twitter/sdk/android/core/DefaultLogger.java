// Stand-in for Twitter Kit's DefaultLogger: logs at the given android.util.Log level.
package com.twitter.sdk.android.core;

public class DefaultLogger implements Logger {
    public DefaultLogger(int logLevel) {
    }
}
