package com.gardavio.android.armada.impl;

/**
 * An ad network ("platform"). Java, because callers read its name both as getPlatformName() and
 * as platformName.
 */
public interface IPlatform {

    String getPlatformName();

    /** Version of the network's SDK. */
    String getVersion();

    /** Whether the network's SDK has been initialised and can take requests. */
    boolean isInitialized();
}
