// This project's stand-in for Google Mobile Ads (OnUserEarnedRewardListener): never called, since
// no rewarded ad is ever served.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem reward);
}
