package com.vungle.warren;

import com.vungle.warren.error.VungleException;

/** Stand-in for the Vungle SDK 6.x load callback (com.vungle.warren.LoadAdCallback). */
public interface LoadAdCallback {

    void onAdLoad(String placementId);

    void onError(String placementId, VungleException exception);
}
