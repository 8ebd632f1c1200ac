// Stand-in for a Mobile Ads SDK internal type (com.google.android.gms.internal.ads), written for this
// project from how app.ads calls it; the SDK itself is not served here.
package com.google.android.gms.internal.ads;

/** A supplier of one value. */
public interface dq3 {
    Object zzb();
}
