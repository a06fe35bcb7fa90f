package com.gardavio.android.armada.impl;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * A native ("embedded") material: its texts and image URLs, and the network's way of turning the
 * app's views into its ad view and of taking their clicks.
 */
public abstract class EmbeddedMaterialImpl extends MaterialImpl {

    public abstract String getIconUrl();

    public abstract String getBannerUrl();

    public abstract String getActionTitle();

    public abstract String getTitle();

    public abstract String getDescription();

    /** Height / width of the banner image. */
    public float getHeightWidthRatio() {
        return 0.8333333f;
    }

    /** Star rating, 0 when the network gives none. */
    public double getRating() {
        return 0.0;
    }

    /**
     * Wraps the inflated material view in the network's own ad container, or returns null when the
     * network needs none.
     */
    public View wrapMaterialView(View content, View title, View icon, View media, View description, View cta) {
        return null;
    }

    /** Lets the network take clicks on the whole view. */
    public abstract boolean registerView(Context context, View view);

    /** Lets the network take clicks on the given views only. */
    public boolean registerView(Context context, View view, List<View> clickViews) {
        return registerView(context, view);
    }

    public abstract void unRegisterView();

    /** The network's media (video or image) view, or null to show the banner image. */
    public ISSPMedia getMedia(Context context) {
        return null;
    }

    /** Shows the network's own logo (AdChoices and the like) in the given view. */
    public void setUpExtraLogo(View view) {
    }
}
