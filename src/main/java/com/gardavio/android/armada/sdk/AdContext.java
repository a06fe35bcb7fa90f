package com.gardavio.android.armada.sdk;

import com.gardavio.android.armada.api.ChPlm;
import com.gardavio.android.armada.api.StrS;

/**
 * One ad space ("slot"): its id, how many materials a request wants, whether it is an
 * internal space, and what its loaders are created with. Callers read the id under several
 * names (spaceId, adSlotId, unitId(), getAdType(), getSlotId(), getAdUnitId()); they are all
 * the same value. Java, because callers use both the property and the getter form.
 */
public class AdContext {
    public final int spaceId;
    public final int adSlotId;
    private int priority = 1;
    private boolean internal;
    private StrS size;
    private ChPlm placementId;
    private String source;
    private int code;

    public AdContext(int spaceId) {
        this.spaceId = spaceId;
        this.adSlotId = spaceId;
    }

    public int unitId() { return spaceId; }

    public int getAdType() { return spaceId; }

    public int getSlotId() { return spaceId; }

    public int getAdUnitId() { return spaceId; }

    /** Number of materials a request on this space wants (at least 1). */
    public int adCount() { return Math.max(priority, 1); }

    public int getPriority() { return Math.max(priority, 1); }

    public void setPriority(int priority) { this.priority = priority; }

    public boolean isInternal() { return internal; }

    public boolean isInternalAd() { return internal; }

    public void setInternal(boolean internal) { this.internal = internal; }

    /** What the loaders of this space are created with: the strip (banner) size, or null. */
    public StrS loadExtras() { return size; }

    public void setSize(StrS size) { this.size = size; }

    public ChPlm getPlacementId() { return placementId; }

    public void setPlacementId(ChPlm placementId) { this.placementId = placementId; }

    /** Kind of source this space was created as ("embedded", "popup", ...). */
    public String getSource() { return source; }

    public void setSource(String source) { this.source = source; }

    /** Source type of this space: 1 embedded, 2 popup, 3 strip, 4 incentive, 5 notification. */
    public int getCode() { return code; }

    public void setCode(int code) { this.code = code; }
}
