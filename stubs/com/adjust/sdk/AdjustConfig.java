// Stand-in for the Adjust SDK's AdjustConfig: the app token and environment given to Adjust.onCreate.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    final String appToken;
    final String environment;

    public AdjustConfig(Context context, String appToken, String environment, boolean allowSuppressLogLevel) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel logLevel) {
    }

    /** No attribution ever comes from a server here, so the listener is never told. */
    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
    }
}
