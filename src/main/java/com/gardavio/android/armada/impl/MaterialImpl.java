package com.gardavio.android.armada.impl;

import java.util.concurrent.TimeUnit;

/**
 * One material (ad) as an ad network delivered it. The armada material that wraps it
 * (core.BaseMaterial) listens to it: the network code reports the SSP impression, clicks and
 * closes through {@link #onSSPShown()}, {@link #onClick()} and {@link #onClose()}.
 * Java, because callers read its getters both as functions and as properties.
 */
public abstract class MaterialImpl {

    private IMaterialImplListener materialImplListener;
    private String searchId;
    private int sspId;

    public abstract int getMaterialType();

    /** How long the material stays valid when its space sets no lifetime, in milliseconds. */
    public long getDefaultExpireTime() {
        return TimeUnit.HOURS.toMillis(1);
    }

    /** The network's own validity, in milliseconds; 0 when the network sets none. */
    public long getValidTime() {
        return 0L;
    }

    public int getSspId() {
        return sspId;
    }

    void setSspId(int sspId) {
        this.sspId = sspId;
    }

    /** Id of the request that delivered this material. */
    public String getSearchId() {
        return searchId;
    }

    public void setSearchId(String searchId) {
        this.searchId = searchId;
    }

    public void setMaterialImplListener(IMaterialImplListener listener) {
        this.materialImplListener = listener;
    }

    /** Called when armada records the material's impression. */
    public void onRecordImpression() {
    }

    public void destroy() {
    }

    public void onSSPShown() {
        IMaterialImplListener listener = materialImplListener;
        if (listener != null) {
            listener.onSSPShown();
        }
    }

    public void onClick() {
        IMaterialImplListener listener = materialImplListener;
        if (listener != null) {
            listener.onClick();
        }
    }

    public void onClose() {
        IMaterialImplListener listener = materialImplListener;
        if (listener != null) {
            listener.onClose();
        }
    }
}
