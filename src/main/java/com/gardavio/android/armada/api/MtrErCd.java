package com.gardavio.android.armada.api;

/**
 * Why a space has no material to give. Java, because callers read {@code errorCode} and
 * {@code getErrorCode()}.
 */
public enum MtrErCd {
    /** No error. */
    N(0),
    /** The space's material config is missing or could not be had. */
    CFG(1),
    /** The networks had no fill. */
    NF(2),
    /** Every loader was held back (frequency policy, limits, still busy). */
    FBD(3),
    /** The host's view lacks an element the material needs. */
    IT(4),
    /** Showing the material failed. */
    SF(5);

    private final int errorCode;

    MtrErCd(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
