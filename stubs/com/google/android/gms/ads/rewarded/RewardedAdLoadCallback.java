// This project's stand-in for Google Mobile Ads (RewardedAdLoadCallback): only told of failed
// loads, since no ad is ever served.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
