// This project's stand-in for Google Mobile Ads (AdLoadCallback): only onAdFailedToLoad is ever
// called, since no ad is served.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
