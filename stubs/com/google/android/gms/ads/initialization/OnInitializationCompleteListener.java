// Stands in for com.google.android.gms.ads.initialization.OnInitializationCompleteListener of Google
// Mobile Ads: told when the SDK has started.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus status);
}
