// Stands in for com.google.ads.mediation.admob.AdMobAdapter of the Google Mobile Ads AdMob adapter:
// the class under which AdMob's network extras are filed in an AdRequest.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
