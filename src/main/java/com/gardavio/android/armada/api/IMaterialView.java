package com.gardavio.android.armada.api;

import android.view.View;

/**
 * A ready-made view that lays out an embedded material. Java, because callers read
 * {@code view} and {@code getView()}, and {@code materialViewStyle} as a property.
 */
public interface IMaterialView {

    View getView();

    /** Shows the material; false if it cannot be shown. */
    boolean setMaterial(IEmbeddedMaterial material, String placementId);

    void setRootViewCached(boolean cache);

    IMaterialViewStyle getMaterialViewStyle();

    void setMaterialViewStyle(IMaterialViewStyle style);

    void setShimmerParam(IShimmerParam param);
}
