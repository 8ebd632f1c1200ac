/*
 * Implements dq3 by forwarding each zzb call to AdsProvider.getValue and returning its result
 * without an lq3.b step.
 */
package app.ads;

import com.google.android.gms.internal.ads.dq3;

public final class ValueSupplier implements dq3 {
    private final AdsProvider provider;

    public ValueSupplier(AdsProvider adsProvider) {
        this.provider = adsProvider;
    }

    @Override
    public final Object zzb() {
        return this.provider.getValue();
    }
}
