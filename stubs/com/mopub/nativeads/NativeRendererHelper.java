package com.mopub.nativeads;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

/**
 * Stand-in for the MoPub SDK's renderer helper (com.mopub.nativeads.NativeRendererHelper): the privacy
 * icon view is hidden when the ad has no privacy link, and opens the link when clicked otherwise.
 */
public final class NativeRendererHelper {

    private NativeRendererHelper() {
    }

    public static void addPrivacyInformationIcon(ImageView view, String imageUrl, final String clickThroughUrl) {
        if (view == null) {
            return;
        }
        if (clickThroughUrl == null || clickThroughUrl.isEmpty()) {
            view.setOnClickListener(null);
            view.setVisibility(View.INVISIBLE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickThroughUrl));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(intent);
            }
        });
    }
}
