// Stands in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid 20.x, where getToken() still exists),
// which needs Google's config and servers (see FirebaseApp): the token is one random id per installation, kept
// in SharedPreferences once a context is known (FirebaseApp initialised); before that there is none (null).
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        Context context;
        try {
            context = FirebaseApp.getInstance().getApplicationContext();
        } catch (IllegalStateException e) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences("firebase_iid_stand_in", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
