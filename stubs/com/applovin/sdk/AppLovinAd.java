// Stands in for com.applovin.sdk.AppLovinAd of the AppLovin SDK: one ad that was loaded for a zone.
package com.applovin.sdk;

public interface AppLovinAd {

    String getZoneId();
}
