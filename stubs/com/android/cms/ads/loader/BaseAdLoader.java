package com.android.cms.ads.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.cms.ads.CmsAds;
import com.android.cms.ads.exception.AdError;
import com.android.cms.ads.model.NativeAd;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for what the CMS ad SDK's loaders share: one ad unit per loader; {@link #loadAd()}
 * answers later on the main looper, with a plain ad made from the request (its title is the ad
 * unit) or, for an empty ad unit or an SDK not started, with an error.
 */
abstract class BaseAdLoader {

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private String adUnit;
    private String extra;
    private NativeAd material;
    private boolean destroyed;

    public String getAdUnit() {
        return adUnit;
    }

    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    /** The request's extra data (Base64 of the app's parameters), sent on with the request. */
    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void loadAd() {
        final String unit = adUnit;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                Context context = CmsAds.getContext();
                if (context == null) {
                    onError(new AdError(AdError.NOT_INITIALIZED, "CmsAds.init was not called"));
                } else if (TextUtils.isEmpty(unit)) {
                    onError(new AdError(AdError.NO_AD_UNIT, "no ad unit"));
                } else {
                    material = new NativeAd(unit, null, null, null, null);
                    onLoaded(context, material, new HashMap<String, String>());
                }
            }
        });
    }

    public boolean isLoaded() {
        return material != null && !destroyed;
    }

    /** Whether the ad is an HTML creative; the plain ads made here are not. */
    public boolean isHTML() {
        return false;
    }

    @SuppressWarnings("unchecked")
    public <T> T getMaterial() {
        return (T) material;
    }

    public void destroy() {
        destroyed = true;
    }

    abstract void onLoaded(Context context, NativeAd ad, Map<String, String> extras);

    abstract void onError(AdError error);
}
