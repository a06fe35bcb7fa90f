/*
 * Reloads the current page when the toolbar reload button is pressed, and does nothing once the
 * activity has destroyed its WebView.
 */
package com.dorvitec.webcomponent.defaultwebview;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
    final DefaultWebviewActivity activity;

    ReloadClickListener(DefaultWebviewActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        if (this.activity.mWebView != null) {
            this.activity.mWebView.reload();
        }

    }
}
