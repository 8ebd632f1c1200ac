// Stand-in for a Mobile Ads SDK internal type (com.google.android.gms.internal.ads), written for this
// project from how app.ads calls it; the SDK itself is not served here.
package com.google.android.gms.internal.ads;

/** Checks a supplied value. */
public final class lq3 {
    private lq3() {
    }

    /** Returns the value; a supplier may not hand on null. */
    public static <T> T b(T value) {
        if (value == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable supplier");
        }
        return value;
    }
}
