package com.gardavio.android.armada.impl;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * A strip (banner) material: a network view that is added to a container.
 */
public abstract class StripMaterialImpl extends MaterialImpl {

    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    private IStripMaterialImplListener stripMaterialImplListener;

    public abstract View getAdView();

    /** Adds the strip to the container; false when it could not be shown. */
    public abstract boolean addStrip(ViewGroup container);

    public void resume() {
    }

    public void pause() {
    }

    public void setStripMaterialImplListener(IStripMaterialImplListener listener) {
        this.stripMaterialImplListener = listener;
    }

    /** Tells the armada material that the strip loaded new content (a refresh). */
    public void onStripLoaded() {
        IStripMaterialImplListener listener = stripMaterialImplListener;
        if (listener != null) {
            listener.stripLoaded();
        }
    }

    /** Tells the armada material that a refresh of the strip failed. */
    public void onStripFailed(String reason) {
        IStripMaterialImplListener listener = stripMaterialImplListener;
        if (listener != null) {
            listener.stripFailed(reason);
        }
    }
}
