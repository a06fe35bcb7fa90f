// Stands in for com.google.firebase.messaging.FirebaseMessagingService (see FirebaseApp for why Firebase is not
// served here): a started service that turns each "com.google.firebase.MESSAGING_EVENT" intent into a
// RemoteMessage for onMessageReceived, and a "com.google.firebase.messaging.NEW_TOKEN" intent's "token" into
// onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
            } else if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                onNewToken(intent.getStringExtra("token"));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
