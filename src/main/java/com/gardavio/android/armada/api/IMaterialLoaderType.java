package com.gardavio.android.armada.api;

import com.gardavio.android.armada.impl.IPlatform;
import com.gardavio.android.armada.impl.LoadImpl;

/**
 * One kind of loader: a network's format (e.g. its native or its banner ads). The config names
 * it by {@link #getTypeName()}; it creates the {@link LoadImpl} that requests that network.
 * Java, because callers read {@code typeName} and {@code getTypeName()}.
 */
public interface IMaterialLoaderType {

    String getTypeName();

    /** The ad network this loader type belongs to. */
    IPlatform getPlatform();

    /** Whether the network's SDK is present and this type can load now. */
    boolean canWork();

    /** Whether a request needs a placement id. */
    boolean needPlacement();

    /** Whether one space may hold several placements (price floors) of this type. */
    boolean supportMultiFloor();

    LoadImpl createLoadImpl(int space, String placement, StrS extras);

    /** The kind of source the type loads for: 1 embedded, 2 popup, 3 strip, 4 incentive, 5 notification. */
    int getSourceType();
}
