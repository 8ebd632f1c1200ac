// Stand-in for a Mobile Ads SDK internal type (com.google.android.gms.internal.ads), written for this
// project from how app.ads calls it; the SDK itself is not served here.
package com.google.android.gms.internal.ads;

/** An ads configuration that an AdsProvider creates. */
public class bp {
}
