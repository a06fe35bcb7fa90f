package com.gardavio.android.armada.api;

import android.content.Context;

/**
 * What Armada asks the host app about itself. Java, because callers read {@code token},
 * {@code versionCode} and {@code fluytVersionCode} in property form as well as by getter.
 */
public interface IUtility {

    /** The host's activation token; empty or null before activation. */
    String getToken();

    String getAppId();

    int getVersionCode();

    int getFluytVersionCode();

    String getChannelCode();

    String getRecommendChannelCode();

    /** The region of the server the host talks to (used with consent records). */
    String getServerRegion();

    /** Whether personalised materials are forced on for this user, whatever the consent. */
    boolean forcePersonalizedMaterial(Context context);

    /** Whether optional usage data may be collected. */
    boolean optionalUsageEnabled();
}
