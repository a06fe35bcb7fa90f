package com.gardavio.android.armada.api;

/**
 * A material shown on a screen of its own (interstitial). Java, because callers read
 * {@code isShownTopOnLS} in property form.
 */
public interface IPopupMaterial extends IMaterial {

    /** Whether the material is to be shown on top of the lock screen. */
    boolean isShownTopOnLS();

    void onClose();

    void showAsPopup();

    void showAsPopup(int type);

    void showAsPopup(int type, long delay);

    void showAsPopup(int type, long delay, long duration);
}
