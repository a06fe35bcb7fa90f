// Stands in for com.facebook.ads.AudienceNetworkAds of Facebook Audience Network: starts the SDK and
// says so later, on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AudienceNetworkAds {

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public static final class InitResult {
        /**
         * Always true in this stub, whereas Audience Network reports false when initialisation
         * fails.
         */
        public boolean isSuccess() {
            return true;
        }

        public String getMessage() {
            return "Initialized";
        }
    }

    public static final class InitSettingsBuilder {
        private InitListener listener;

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        public void initialize() {
            InitListener current = listener;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (current != null) {
                    current.onInitialized(new InitResult());
                }
            });
        }
    }

    private AudienceNetworkAds() {
    }

    /**
     * The context goes unused in this stub.
     */
    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }
}
