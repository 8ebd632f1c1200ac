package app.ads;

import android.net.Uri;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.hl0;
import com.google.android.gms.internal.ads.k63;
import com.google.android.gms.internal.ads.ue0;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Passes the whole URI list to the listener. When loader.multiple is set, each supported URI is
 * also tagged with requestId and "1" and passed to uploader.b.
 */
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
            ue0 callback = this.listener;
            // String.valueOf turns a null message into "null". Only an empty message takes the
            // bare-prefix branch.
            String valueOf = String.valueOf(th.getMessage());
            callback.s(valueOf.length() != 0 ? "Internal error: ".concat(valueOf) : new String("Internal error: "));
        } catch (RemoteException e) {
            hl0.d("", e);
        }
    }

    @Override
    public final void c(Object obj) {
        // The cast sits outside the try, so a non-ArrayList result throws instead of being logged.
        ArrayList arrayList = (ArrayList) obj;
        try {
            this.listener.j4(arrayList);
            if (this.loader.multiple) {
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    Uri uri = (Uri) it.next();
                    if (AdsLoader.isSupported(uri)) {
                        AdsLoader adsLoader = this.loader;
                        Uri taggedUri = AdsLoader.buildUri(adsLoader, uri, adsLoader.requestId, "1");
                        this.loader.uploader.b(taggedUri.toString());
                    }
                }
            }
        } catch (RemoteException e) {
            hl0.d("", e);
        }
    }
}
