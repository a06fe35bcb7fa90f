/*
 * Lays out an embedded material in the SDK's template layout and keeps it styled. setMaterial
 * inflates the template, reusing the last content view when root caching is on, and then applies
 * the current style. It then places the media in a frame of fixed ratio, lets the material wrap
 * the content in the network's container, adds the result, and binds and marks the material as
 * shown. Changing the style or shimmer later restyles the content that is already shown. Each bind
 * first recycles the previous media and removes every child.
 */
package com.gardavio.android.armada.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardavio.android.armada.R;
import com.gardavio.android.armada.api.IEmbeddedMaterial;
import com.gardavio.android.armada.api.IMaterialView;
import com.gardavio.android.armada.api.IMaterialViewStyle;
import com.gardavio.android.armada.api.IShimmerParam;
import com.gardavio.android.armada.api.MediaStyle;
import com.gardavio.android.armada.impl.ISSPMedia;
import com.gardavio.android.armada.sdk.ArmadaManager;

import java.util.HashMap;

/**
 * The SDK's own native ad view: binds an embedded material into the template layout
 * (armada_core_material_view), coloured by its {@link IMaterialViewStyle}, with the material's
 * media, wrapped in the network's ad container where the network has one. A strip material taken
 * from an embedded space is added as its banner instead.
 * Java, because callers set the style as a property ({@code materialViewStyle}) and through the
 * interface's setter.
 */
public class ArmadaView extends FrameLayout implements IMaterialView {

    /**
     * The template's media is 1.91 times as wide as it is tall, so a 1910-pixel-wide media frame
     * measures 1000 pixels high.
     */
    private static final float MEDIA_WIDTH_HEIGHT_RATIO = 1.91f;

    private IMaterialViewStyle materialViewStyle;
    private IShimmerParam shimmerParam;
    /**
     * When true, the previous content view is passed to inflateView as the view to reuse instead
     * of inflating a new one.
     */
    private boolean rootViewCached;
    /**
     * The last inflated template content. It is kept so that style changes can reach it and so it
     * can be reused.
     */
    private View contentView;
    /**
     * The media created for the current material, held so the next bind can recycle it.
     */
    private ISSPMedia media;

    public ArmadaView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        return this;
    }

    public IMaterialViewStyle getMaterialViewStyle() {
        return materialViewStyle;
    }

    @Override
    public void setMaterialViewStyle(IMaterialViewStyle style) {
        this.materialViewStyle = style;
        // Restyles content that is already shown; before the first bind, the style is only stored.
        if (contentView != null) {
            applyStyle(contentView);
        }
    }

    @Override
    public void setRootViewCached(boolean cached) {
        this.rootViewCached = cached;
    }

    @Override
    public void setShimmerParam(IShimmerParam param) {
        this.shimmerParam = param;
        // Both setters end in applyStyle, which reads the shimmer flag from the style.
        if (contentView != null) {
            applyStyle(contentView);
        }
    }

    public IShimmerParam getShimmerParam() {
        return shimmerParam;
    }

    /**
     * Binds the material; false when it is of no known kind or its layout lacks a view the network
     * requires. {@code type} names the placement the view is shown in, for the failure report.
     */
    @Override
    public boolean setMaterial(IEmbeddedMaterial material, String type) {
        // Old media is freed and all children removed before either kind of bind, so a failed bind
        // leaves the view empty.
        releaseMedia();
        removeAllViews();
        // A strip material places its own banner into this view and skips the template.
        if (material instanceof StripMaterial) {
            ((StripMaterial) material).addStrip(this);
            return true;
        }
        EmbeddedMaterialAd ad = null;
        if (material instanceof EmbeddedMaterialAd) {
            ad = (EmbeddedMaterialAd) material;
        } else if (material instanceof MaterialWrapper) {
            ad = ((MaterialWrapper) material).getEmbeddedMaterial();
        }
        if (ad == null) {
            return false;
        }

        View convertView = rootViewCached ? contentView : null;
        if (convertView != null) {
            // The reused content may still be attached, inside this view or inside a network
            // wrapper, and must be detached before it can be inflated into again.
            detach(convertView);
        }
        View content = ad.inflateView(getContext(), TemplateBinder.INSTANCE, convertView, this);
        contentView = content;
        applyStyle(content);
        // The style is applied before the media is bound, so the media container is filled after
        // its siblings are coloured.
        bindMedia(ad, content);

        View shown;
        try {
            // A null wrapper means the network has no container of its own, and the template
            // content is shown as it is.
            View wrapped = ad.wrapView(content, TemplateBinder.INSTANCE);
            shown = wrapped != null ? wrapped : content;
        } catch (IllegalStateException e) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("type", type);
            data.put("reason", String.valueOf(e.getMessage()));
            if (ArmadaManager.sDataCollect != null) {
                // With no data collector set, the failure goes unreported, but the bind still
                // returns false.
                ArmadaManager.sDataCollect.recordData("armada_view_bind_failed", data);
            }
            return false;
        }
        detach(shown);
        // The view takes its full width, and its height wraps the template.
        addView(shown, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The material is bound to the view actually added (the wrapper, if there is one) before
        // it is marked as shown.
        ad.bindView(shown);
        ad.onShown();
        return true;
    }

    private void bindMedia(EmbeddedMaterialAd ad, View content) {
        ViewGroup container = content.findViewById(R.id.armada_core_media);
        // Content without the media container simply shows no media.
        if (container == null) {
            return;
        }
        container.removeAllViews();
        media = ad.createMedia(getContext(), MediaStyle.MEDIA_STYLE_ORIGINAL);
        View mediaView = media == null ? null : media.getMediaView();
        if (mediaView == null) {
            // When the material gives no media view, the container is hidden so it takes up no
            // space.
            container.setVisibility(View.GONE);
            return;
        }
        container.setVisibility(View.VISIBLE);
        detach(mediaView);
        // The frame's height / width ratio is the inverse of the template's width / height ratio.
        RatioFrameLayout frame = new RatioFrameLayout(getContext(), 1f / MEDIA_WIDTH_HEIGHT_RATIO);
        frame.addView(mediaView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        container.addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Loading starts only after the media view is placed in its frame.
        media.loadMedia();
    }

    private void releaseMedia() {
        if (media != null) {
            media.recycle();
            media = null;
        }
    }

    private static void detach(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    private void applyStyle(View content) {
        IMaterialViewStyle style = materialViewStyle;
        if (style == null) {
            return;
        }
        // Missing views or null drawables are skipped one by one, so a style may set only some
        // parts.
        setBackgroundOf(content, style.getBackground());
        setBackgroundOf(content.findViewById(R.id.armada_core_title_bar), style.getTitleBackground());
        setBackgroundOf(content.findViewById(R.id.armada_core_icon), style.getIconBackground());

        TextView title = content.findViewById(R.id.armada_core_title);
        if (title != null) {
            title.setTextColor(style.getTitleTextColor());
        }
        TextView description = content.findViewById(R.id.armada_core_description);
        if (description != null) {
            description.setTextColor(style.getDescriptionTextColor());
        }
        TextView tag = content.findViewById(R.id.armada_core_ad_tag);
        if (tag != null) {
            tag.setTextColor(style.getTagTextColor());
            setBackgroundOf(tag, style.getTagBackground());
        }
        TextView cta = content.findViewById(R.id.armada_core_cta);
        if (cta != null) {
            cta.setTextColor(style.getCTATextColor());
            setBackgroundOf(cta, style.getCTABackground());
            // View elevation exists only from API 21, so older devices get the CTA without it.
            if (Build.VERSION.SDK_INT >= 21) {
                cta.setElevation(style.getCTAElevation());
            }
            // Clearing first keeps a restyle from leaving an old shimmer running when the new
            // style turns it off.
            cta.clearAnimation();
            if (style.shimmerEnabled()) {
                // The shimmer fades the CTA from full opacity to 0.6 over 800 ms, then back, and
                // repeats forever.
                AlphaAnimation shimmer = new AlphaAnimation(1f, 0.6f);
                shimmer.setDuration(800);
                shimmer.setRepeatMode(Animation.REVERSE);
                shimmer.setRepeatCount(Animation.INFINITE);
                cta.startAnimation(shimmer);
            }
        }
    }

    private static void setBackgroundOf(View view, Drawable drawable) {
        if (view != null && drawable != null) {
            Drawable.ConstantState state = drawable.getConstantState();
            // Each view gets its own mutated copy from the drawable's constant state, so a change
            // to one view's background does not show on other views that share the style's
            // drawable. A drawable without a constant state is used as it is.
            view.setBackground(state != null ? state.newDrawable().mutate() : drawable);
        }
    }

    /** Lays out the media at a fixed height / width ratio of the width it is given. */
    static class RatioFrameLayout extends FrameLayout {
        private final float heightWidthRatio;

        RatioFrameLayout(Context context, float heightWidthRatio) {
            super(context);
            this.heightWidthRatio = heightWidthRatio;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // For example, a width of 1000 with a ratio of 1 / 1.91 gives an exact height of 524.
            // An unspecified or zero width keeps the given height spec.
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && width > 0) {
                int height = Math.round(width * heightWidthRatio);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** Finds the parts of the template layout. */
    static final class TemplateBinder implements ViewBinder {
        static final TemplateBinder INSTANCE = new TemplateBinder();

        @Override
        public int getLayoutId() {
            return R.layout.armada_core_material_view;
        }

        @Override
        public float getMediaWidthHeightRatio() {
            return MEDIA_WIDTH_HEIGHT_RATIO;
        }

        @Override
        public TextView getTitleView(View rootView) {
            return rootView.findViewById(R.id.armada_core_title);
        }

        @Override
        public ImageView getIconView(View rootView) {
            return rootView.findViewById(R.id.armada_core_icon);
        }

        @Override
        public TextView getDescriptionView(View rootView) {
            return rootView.findViewById(R.id.armada_core_description);
        }

        @Override
        public TextView getCTAView(View rootView) {
            return rootView.findViewById(R.id.armada_core_cta);
        }

        @Override
        public TextView getCTATextView(View rootView) {
            // The template has no separate text view inside the CTA, so null is returned here.
            return null;
        }

        @Override
        public View getMediaView(View rootView) {
            return rootView.findViewById(R.id.armada_core_media);
        }

        @Override
        public View getAdChoiceView(View rootView) {
            return rootView.findViewById(R.id.armada_core_ad_choice);
        }

        @Override
        public View getAdTagView(View rootView) {
            return rootView.findViewById(R.id.armada_core_ad_tag);
        }

        @Override
        public ImageView getOptIconView(View rootView) {
            return rootView.findViewById(R.id.armada_core_opt_icon);
        }

        @Override
        public ImageView getFlurryBrandLogo(View rootview) {
            return rootview.findViewById(R.id.armada_core_brand_logo);
        }

        @Override
        public View getTitleBar(View rootView) {
            return rootView.findViewById(R.id.armada_core_title_bar);
        }
    }
}
