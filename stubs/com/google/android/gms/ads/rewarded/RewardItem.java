// This project's stand-in for Google Mobile Ads (RewardItem): a reward, never earned here since no
// rewarded ad is ever served.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    /**
     * Only getAmount here; the SDK's RewardItem also has getType.
     */
    int getAmount();
}
