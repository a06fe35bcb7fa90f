// Stands in for com.google.android.gms.ads.formats.MediaView of Google Mobile Ads (before 20.0): the
// container of a native ad's main image or video (empty here: the plain ads have none).
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }
}
