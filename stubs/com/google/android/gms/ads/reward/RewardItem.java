// Stands in for com.google.android.gms.ads.reward.RewardItem of Google Mobile Ads (before 20.0): the
// reward a watched video earns.
package com.google.android.gms.ads.reward;

public final class RewardItem {

    private final String type;
    private final int amount;

    public RewardItem(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }
}
