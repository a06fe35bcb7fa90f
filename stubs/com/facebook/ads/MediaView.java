// Stands in for com.facebook.ads.MediaView of Facebook Audience Network: the container of a native
// ad's cover image or video (empty here: the plain ads have none).
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public void destroy() {
        removeAllViews();
    }
}
