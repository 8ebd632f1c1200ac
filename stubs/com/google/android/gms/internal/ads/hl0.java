// Stand-in for a Mobile Ads SDK internal type (com.google.android.gms.internal.ads), written for this
// project from how app.ads calls it; the SDK itself is not served here.
package com.google.android.gms.internal.ads;

import android.util.Log;

/** The SDK's error log. */
public final class hl0 {
    private hl0() {
    }

    public static void d(String message, Throwable th) {
        Log.e("Ads", message, th);
    }
}
