package com.android.cms.ads.view.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.cms.ads.model.NativeAd;

/**
 * Stand-in for the CMS ad SDK's ad view: shows the ad's title as plain text and hands its clicks
 * to the listener its loader gives it.
 */
public class AdView<T extends NativeAd> extends FrameLayout {

    private final T material;

    public AdView(Context context, T material, OnClickListener clickListener) {
        super(context);
        this.material = material;
        TextView text = new TextView(context);
        text.setText(material.title);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(Color.rgb(0x21, 0x45, 0x7a));
        text.setGravity(Gravity.CENTER);
        text.setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(clickListener);
    }

    public T getMaterial() {
        return material;
    }

    public void destroy() {
        setOnClickListener(null);
        removeAllViews();
    }
}
