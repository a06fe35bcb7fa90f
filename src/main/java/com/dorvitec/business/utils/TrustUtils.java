package com.dorvitec.business.utils;

import com.dorvitec.business.base.AccountConfig;
import com.dorvitec.business.wwkk;
import com.nip.p.TrustMeta;

/** The trust material (a trust store the app ships) that the account config's {@code trust} names. */
public final class TrustUtils {
    private TrustUtils() {
    }

    /** Null when the account config names none, or when it is off for a debug build. */
    public static TrustMeta getMetaFromAccount() {
        AccountConfig.TrustBean trust = wwkk.account().getTrust();
        if (trust == null || (trust.getDisableForDebug() && wwkk.isDebug)) {
            return null;
        }
        return new TrustMeta(trust.getPassword(), trust.getFilePath(), trust.getPathType());
    }
}
