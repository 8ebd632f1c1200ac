/*
 * Implements k63 for a list result. c forwards the whole ArrayList of Uri to listener.j4, and a
 * forwards a Throwable's message with an "Internal error: " prefix to listener.s. No loader
 * counter is touched on this path, and a RemoteException goes to hl0.d.
 */
package app.ads;

import android.net.Uri;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.hl0;
import com.google.android.gms.internal.ads.k63;
import com.google.android.gms.internal.ads.ue0;

import java.util.ArrayList;

final class UriListCallback implements k63 {
    final AdsLoader loader;
    final ue0 listener;

    UriListCallback(AdsLoader adsLoader, ue0 listener) {
        this.loader = adsLoader;
        this.listener = listener;
    }

    @Override
    public final void a(Throwable th) {
        try {
            // The concatenation turns a null message into "null".
            this.listener.s("Internal error: " + th.getMessage());
        } catch (RemoteException e) {
            hl0.d("", e);
        }
    }

    @Override
    public final void c(Object obj) {
        ArrayList<Uri> uris = (ArrayList<Uri>) obj;
        try {
            this.listener.j4(uris);
            // When loader.multiple is set, each Uri that AdsLoader.isSupported accepts is rebuilt
            // with requestId and "1" and uploaded, and the rest are skipped. A RemoteException
            // from j4 skips all uploads.
            if (this.loader.multiple) {
                for (Uri uri : uris) {
                    if (AdsLoader.isSupported(uri)) {
                        Uri taggedUri = AdsLoader.buildUri(this.loader, uri, this.loader.requestId, "1");
                        this.loader.uploader.b(taggedUri.toString());
                    }
                }
            }
        } catch (RemoteException e) {
            hl0.d("", e);
        }
    }
}
