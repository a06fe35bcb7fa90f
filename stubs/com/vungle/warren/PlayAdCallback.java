package com.vungle.warren;

import com.vungle.warren.error.VungleException;

/** Stand-in for the Vungle SDK 6.x play callback (com.vungle.warren.PlayAdCallback). */
public interface PlayAdCallback {

    void onAdStart(String placementId);

    /** The ad closed: whether it was watched to its end, and whether its call-to-action was clicked. */
    void onAdEnd(String placementId, boolean completed, boolean isCTAClicked);

    void onError(String placementId, VungleException exception);
}
