// Stand-in for a Mobile Ads SDK internal type (com.google.android.gms.internal.ads), written for this
// project from how app.ads calls it; the SDK itself is not served here.
package com.google.android.gms.internal.ads;

import android.net.Uri;
import android.os.RemoteException;

import java.util.List;

/** The remote listener that receives the URIs of a request, or its error message. */
public interface ue0 {
    void j4(List<Uri> uris) throws RemoteException;

    void s(String message) throws RemoteException;
}
