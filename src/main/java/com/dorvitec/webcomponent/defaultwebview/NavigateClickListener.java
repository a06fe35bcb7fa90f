/*
 * Routes the toolbar navigation button to the activity's back handling, so it steps back through
 * page history before closing.
 */
package com.dorvitec.webcomponent.defaultwebview;

import android.view.View;

class NavigateClickListener implements View.OnClickListener {
    final DefaultWebviewActivity activity;

    NavigateClickListener(DefaultWebviewActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        this.activity.doOnBackPressed();
    }
}
