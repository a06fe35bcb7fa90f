// Stands in for com.facebook.ads.Ad of Facebook Audience Network: any ad.
package com.facebook.ads;

public interface Ad {

    String getPlacementId();

    void destroy();
}
