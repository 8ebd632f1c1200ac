// This project's stand-in for Google Mobile Ads (AdListener): told of failed loads, the only
// outcome here since no ad is ever served.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }
}
