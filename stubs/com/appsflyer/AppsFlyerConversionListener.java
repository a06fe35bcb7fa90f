// Stands in for com.appsflyer.AppsFlyerConversionListener of the AppsFlyer SDK (v5): the callbacks for install
// conversion data and app-open attribution.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> data);

    void onConversionDataFail(String error);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String error);
}
