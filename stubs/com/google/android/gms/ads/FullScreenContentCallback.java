// This project's stand-in for Google Mobile Ads (FullScreenContentCallback): never called, since
// no full-screen ad is ever served.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
