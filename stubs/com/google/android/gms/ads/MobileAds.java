// This project's stand-in for Google Mobile Ads (MobileAds): it keeps the request configuration
// the app sets; no ad is ever served.
package com.google.android.gms.ads;

public class MobileAds {
    private static RequestConfiguration requestConfiguration;

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
