// This project's stand-in for Google Mobile Ads (AdRequest): a request that no ad answers.
package com.google.android.gms.ads;

public class AdRequest {
    /** The code every load reports: there is no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
