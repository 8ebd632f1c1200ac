// This project's stand-in for Google Mobile Ads (InterstitialAdLoadCallback): only told of failed
// loads, since no ad is ever served.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
