// This project's stand-in for Google Mobile Ads (NativeAdOptions): default native ad options; no
// ad is ever served.
package com.google.android.gms.ads.nativead;

public class NativeAdOptions {
    private NativeAdOptions() {
    }

    public static class Builder {
        /**
         * Builds default options only; unlike the SDK's builder, this one has no setters.
         */
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
