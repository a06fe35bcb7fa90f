package com.android.cms.ads.loader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.android.cms.ads.exception.AdError;
import com.android.cms.ads.model.NativeAd;

import java.util.Map;

/**
 * Stand-in for the CMS ad SDK's notification loader: {@link #show()} posts the ad as a system
 * notification and reports its exposure; a tap on it comes back as a broadcast and is reported as
 * a click, to the listener set at the time.
 */
public class NotificationLoader extends BaseAdLoader {

    public interface NotificationListener {
        void onLoadSuccess();

        void onLoadError(AdError error);

        void onNotificationClicked();

        void onNotificationExposure();
    }

    private static final String CHANNEL = "cms_ads";
    private static final String ACTION_CLICK = "com.android.cms.ads.NOTIFICATION_CLICK";
    private static int lastId;

    private NotificationListener listener;
    private Context context;

    public void setNotificationListener(NotificationListener listener) {
        this.listener = listener;
    }

    public void show() {
        NativeAd ad = getMaterial();
        if (!isLoaded() || ad == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final int id = nextId();
        final String action = ACTION_CLICK + "." + context.getPackageName() + "." + id;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                receiverContext.unregisterReceiver(this);
                NotificationListener current = listener;
                if (current != null) {
                    current.onNotificationClicked();
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, new IntentFilter(action));
        }
        PendingIntent tap = PendingIntent.getBroadcast(context, id, new Intent(action).setPackage(context.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Ads", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        manager.notify(id, builder.setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle(ad.title)
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build());
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                NotificationListener current = listener;
                if (current != null) {
                    current.onNotificationExposure();
                }
            }
        });
    }

    private static synchronized int nextId() {
        return ++lastId;
    }

    @Override
    void onLoaded(Context context, NativeAd ad, Map<String, String> extras) {
        this.context = context;
        if (listener != null) {
            listener.onLoadSuccess();
        }
    }

    @Override
    void onError(AdError error) {
        if (listener != null) {
            listener.onLoadError(error);
        }
    }
}
