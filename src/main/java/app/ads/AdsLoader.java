package app.ads;

import android.net.Uri;

import com.google.android.gms.internal.ads.UrlPinger;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The state the URI callbacks share: the request id that tags URIs, the uploader that sends the
 * tagged ones, the count of deliveries, and which callbacks tag at all.
 */
public final class AdsLoader {
    final String requestId;
    final UrlPinger uploader;
    final boolean multiple;
    final boolean tracked;
    /**
     * Counts deliveries, starting at zero. It is atomic so callbacks can count without a shared
     * lock.
     */
    final AtomicInteger pending = new AtomicInteger();

    public AdsLoader(String requestId, UrlPinger uploader, boolean multiple, boolean tracked) {
        this.requestId = requestId;
        this.uploader = uploader;
        this.multiple = multiple;
        this.tracked = tracked;
    }

    /**
     * Only web URIs with a host can be tagged and uploaded.
     */
    static boolean isSupported(Uri uri) {
        String scheme = uri.getScheme();
        // A mailto: or relative URI fails here for lacking an http(s) scheme or a host. The scheme
        // match is case-sensitive, so "HTTP" is refused.
        return ("http".equals(scheme) || "https".equals(scheme)) && uri.getHost() != null;
    }

    /**
     * Adds the request id and the tag value to the URI's query.
     */
    static Uri buildUri(AdsLoader loader, Uri uri, String requestId, String value) {
        // appendQueryParameter encodes both values and appends to any existing query: "p?x=1"
        // becomes "p?x=1&request_id=…&tagged=…". A URI that already has request_id ends up with it
        // twice.
        return uri.buildUpon()
                .appendQueryParameter("request_id", requestId)
                .appendQueryParameter("tagged", value)
                .build();
    }
}
