/*
 * Implements dq3 by asking the AdsProvider for a string on each zzb call, passing it to lq3.b,
 * then returning it.
 */
package app.ads;

import com.google.android.gms.internal.ads.dq3;
import com.google.android.gms.internal.ads.lq3;

public final class StringSupplier implements dq3 {
    private final AdsProvider provider;

    public StringSupplier(AdsProvider adsProvider) {
        this.provider = adsProvider;
    }

    @Override
    public final Object zzb() {
        String string = this.provider.getString();
        lq3.b(string);
        return string;
    }
}
