package com.gardavio.android.armada.impl;

import android.content.Context;

/**
 * A rewarded material. The network code reports the reward with {@link #onRewarded(float, String)}
 * and a close without reward with {@link #onDismiss()}.
 */
public abstract class IncentiveMaterialImpl extends MaterialImpl {

    private IIncentiveMaterialImplListener incentiveMaterialImplListener;

    /** Shows the material; false when the network could not show it. */
    public abstract boolean show(Context context);

    public void setIncentiveMaterialImplListener(IIncentiveMaterialImplListener listener) {
        this.incentiveMaterialImplListener = listener;
    }

    public void onRewarded(float amount, String type) {
        IIncentiveMaterialImplListener listener = incentiveMaterialImplListener;
        if (listener != null) {
            listener.onRewarded(amount, type);
        }
    }

    public void onDismiss() {
        IIncentiveMaterialImplListener listener = incentiveMaterialImplListener;
        if (listener != null) {
            listener.onDismiss();
        }
    }
}
