package com.mopub.nativeads;

import android.view.View;

/**
 * Stand-in for the MoPub SDK's static native ad (com.mopub.nativeads.StaticNativeAd): texts and image
 * URLs. Once prepared on a view, the view's clicks are the ad's clicks, and its impression counts
 * when the view is attached to a window.
 */
public class StaticNativeAd extends BaseNativeAd {

    private String title;
    private String text;
    private String callToAction;
    private String iconImageUrl;
    private String mainImageUrl;
    private String privacyInformationIconImageUrl;
    private String privacyInformationIconClickThroughUrl;
    private boolean impressed;
    private boolean destroyed;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public String getPrivacyInformationIconImageUrl() {
        return privacyInformationIconImageUrl;
    }

    public String getPrivacyInformationIconClickThroughUrl() {
        return privacyInformationIconClickThroughUrl;
    }

    @Override
    public void prepare(final View view) {
        if (destroyed) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyAdClicked(v);
            }
        });
        view.post(new Runnable() {
            @Override
            public void run() {
                if (!impressed && !destroyed) {
                    impressed = true;
                    notifyAdImpressed(view);
                }
            }
        });
    }

    @Override
    public void destroy() {
        destroyed = true;
    }
}
