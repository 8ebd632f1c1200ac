// Stand-in for a Mobile Ads SDK internal type (com.google.android.gms.internal.ads), written for this
// project from how app.ads calls it; the SDK itself is not served here.
package com.google.android.gms.internal.ads;

/** The callback of an asynchronous result: a(failure) or c(result). */
public interface k63 {
    void a(Throwable th);

    void c(Object obj);
}
