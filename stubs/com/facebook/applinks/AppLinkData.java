// Stands in for com.facebook.applinks.AppLinkData of the Facebook SDK, whose Graph server is not part of this
// project. fetchDeferredAppLinkData asks the server named by the system property "facebook.graph.server"
// (default http://127.0.0.1:8080, this machine) for the installation's deferred app link, on a background
// thread, in the shape of the Graph answer ({"applink_args": "{\"target_url\": ..}"}), and hands the
// handler the link, or null when there is none or the server cannot be reached.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class AppLinkData {

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        final Context app = context.getApplicationContext();
        new Thread(() -> {
            AppLinkData data = null;
            try {
                String server = System.getProperty("facebook.graph.server", "http://127.0.0.1:8080");
                String id = AdvertisingIdClient.getAdvertisingIdInfo(app).getId();
                URL url = new URL(server + "/" + app.getPackageName() + "/activities?event=DEFERRED_APP_LINK&advertiser_id="
                        + URLEncoder.encode(id == null ? "" : id, "UTF-8"));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                if (connection.getResponseCode() == 200) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    String args = new JSONObject(out.toString("UTF-8")).optString("applink_args", "");
                    String target = args.isEmpty() ? "" : new JSONObject(args).optString("target_url", "");
                    if (!target.isEmpty()) {
                        data = new AppLinkData(Uri.parse(target));
                    }
                }
                connection.disconnect();
            } catch (Exception e) {
                data = null;
            }
            handler.onDeferredAppLinkDataFetched(data);
        }).start();
    }
}
