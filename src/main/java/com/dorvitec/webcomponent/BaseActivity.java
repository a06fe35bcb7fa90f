/*
 * Builds each screen from one base layout, a toolbar above a content frame. The int overload of
 * setContentView then fills that frame, so a subclass's layout sits below the toolbar. The frame
 * and toolbar are looked up only in onCreate, so setContentView and the toolbar helpers work only
 * after super.onCreate has run.
 */
package com.dorvitec.webcomponent;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * A screen with a toolbar (back, title, reload) above its content: setContentView puts the
 * page's layout below the toolbar.
 */
public class BaseActivity extends AppCompatActivity {
    protected Toolbar toolbar;
    private FrameLayout mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes to the superclass because the override below would write into mContent, which is
        // still null here.
        super.setContentView(R.layout.webcomponent_base_layout);
        this.toolbar = this.findViewById(R.id.webcomponent_toolbar);
        this.mContent = this.findViewById(R.id.webcomponent_content);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Clears the frame so a second call replaces the layout instead of stacking it.
        this.mContent.removeAllViews();
        this.getLayoutInflater().inflate(layoutResID, this.mContent, true);
    }

    public void setActionBarTitle(String title) {
        TextView tv = this.toolbar.findViewById(R.id.webview_title);
        tv.setText(title);
    }

    public void setOnClickNavigateListener(View.OnClickListener listener) {
        this.toolbar.setNavigationOnClickListener(listener);
    }
}
