// Stand-in for the AppsFlyer SDK's AppsFlyerConversionListener: install attribution results. The
// stand-in AppsFlyerLib has no attribution to give, so it never calls these.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
