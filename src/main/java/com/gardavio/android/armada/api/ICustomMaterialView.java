package com.gardavio.android.armada.api;

import android.view.View;
import android.widget.ImageView;

/**
 * A host's own layout for an embedded material: the views the material is bound to.
 * Java, because callers read {@code rootView} and {@code getRootView()}.
 */
public interface ICustomMaterialView {

    View getRootView();

    View getBannerView();

    View getIconView();

    View getTitleView();

    View getDescriptionView();

    View getCTAView();

    View getAdChoiceView();

    View getAdTagView();

    ImageView getOptOutView();

    ImageView getFlurryBrandLogo();
}
