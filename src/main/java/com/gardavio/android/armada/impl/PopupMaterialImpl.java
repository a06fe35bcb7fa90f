package com.gardavio.android.armada.impl;

/**
 * A full-screen (interstitial) material that the network shows itself.
 */
public abstract class PopupMaterialImpl extends MaterialImpl {

    /** Shows the material; false when the network could not show it. */
    public abstract boolean showAsPopup();
}
