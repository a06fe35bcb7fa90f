// Stands in for com.google.android.gms.ads.AdActivity of Google Mobile Ads (before 20.0): the
// screen on which a full-screen ad shows. It shows the ad's unit with a close button; a tap on the
// ad and the close (button or back) are handed to the ad that opened the screen.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class AdActivity extends Activity {

    /** A full-screen ad as its screen sees it. */
    public interface Screen {
        String getAdUnitId();

        void onShown();

        void onClicked();

        void onClosed();
    }

    private static final String KEY = "ad";
    private static final Map<Integer, Screen> pending = new HashMap<>();
    private static int lastKey;

    private Screen screen;

    /** Opens the screen for the ad. */
    public static void show(Context context, Screen screen) {
        int key;
        synchronized (pending) {
            key = ++lastKey;
            pending.put(key, screen);
        }
        Intent intent = new Intent(context, AdActivity.class).putExtra(KEY, key);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (pending) {
            screen = pending.remove(getIntent().getIntExtra(KEY, 0));
        }
        if (screen == null) {
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView content = new TextView(this);
        content.setText("Ad " + screen.getAdUnitId());
        content.setOnClickListener(v -> screen.onClicked());
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        layout.addView(close);
        layout.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(layout);
        screen.onShown();
    }

    @Override
    public void finish() {
        super.finish();
        Screen closed = screen;
        screen = null;
        if (closed != null) {
            closed.onClosed();
        }
    }
}
