// Stands in for com.google.firebase.FirebaseApp. The served Firebase artifacts need the app's Google services
// config (google-services.json) and Google's servers, neither of which this project has, so they cannot run
// here under Robolectric offline: this stand-in keeps the application context of the default app.
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {

    private static volatile FirebaseApp defaultApp;
    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            Context app = context.getApplicationContext();
            defaultApp = new FirebaseApp(app != null ? app : context);
        }
        return defaultApp;
    }

    public static FirebaseApp getInstance() {
        FirebaseApp app = defaultApp;
        if (app == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        }
        return app;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
