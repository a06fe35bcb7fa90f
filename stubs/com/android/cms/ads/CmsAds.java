package com.android.cms.ads;

import android.content.Context;

/**
 * Stand-in for the start-up of the maker's CMS ad SDK (com.android.cms.ads): keeps the
 * application context that its loaders build their ad views and notifications with. The SDK's
 * server is not part of this project; its loaders make each ad from the request itself.
 */
public final class CmsAds {

    public static final String VERSION = "stand-in";

    private static volatile Context appContext;

    private CmsAds() {
    }

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    /** The context given to {@link #init}, or null before it. */
    public static Context getContext() {
        return appContext;
    }
}
