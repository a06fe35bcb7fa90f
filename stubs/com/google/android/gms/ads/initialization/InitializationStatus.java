// Stands in for com.google.android.gms.ads.initialization.InitializationStatus of Google Mobile Ads:
// the state of the SDK's start (the stand-in has no mediation adapters to report).
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
}
