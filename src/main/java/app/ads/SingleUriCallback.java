/*
 * Implements k63 for a single Uri result. c hands the Uri to the listener as a one-element list
 * through j4, and a forwards a Throwable's message with an "Internal error: " prefix to
 * listener.s. A RemoteException from either listener call goes to hl0.d.
 */
package app.ads;

import android.net.Uri;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.hl0;
import com.google.android.gms.internal.ads.k63;
import com.google.android.gms.internal.ads.ue0;

import java.util.Collections;

final class SingleUriCallback implements k63 {
    final AdsLoader loader;
    final ue0 listener;

    SingleUriCallback(AdsLoader adsLoader, ue0 listener) {
        this.loader = adsLoader;
        this.listener = listener;
    }

    @Override
    public final void a(Throwable th) {
        try {
            this.listener.s("Internal error: " + th.getMessage());
        } catch (RemoteException e) {
            hl0.d("", e);
        }
    }

    @Override
    public final void c(Object obj) {
        Uri uri = (Uri) obj;
        try {
            // The counter is raised before j4 is called, so it still goes up when j4 throws
            // RemoteException.
            this.loader.pending.getAndIncrement();
            this.listener.j4(Collections.singletonList(uri));
            // Only when loader.tracked is set is the Uri rebuilt with requestId and "1", and its
            // string passed to uploader.b.
            if (this.loader.tracked) {
                Uri taggedUri = AdsLoader.buildUri(this.loader, uri, this.loader.requestId, "1");
                this.loader.uploader.b(taggedUri.toString());
            }
        } catch (RemoteException e) {
            hl0.d("", e);
        }
    }
}
