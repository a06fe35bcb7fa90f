package com.gardavio.android.armada.impl;

import com.gardavio.android.armada.api.StrS;

/**
 * A loader for strip (banner) materials, created with the strip size its space asks for.
 */
public abstract class MaterialLoader extends LoadImpl {

    protected final StrS mLayoutStyle;

    public MaterialLoader(int id, String placement, StrS layoutStyle) {
        super(id, placement);
        this.mLayoutStyle = layoutStyle;
    }

    /** The strip size the space asks for, or null for the network's default. */
    public StrS getStripSize() {
        return mLayoutStyle;
    }
}
