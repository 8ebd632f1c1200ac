/*
 * Implements dq3 by asking the AdsProvider for a new bp config on each zzb call, passing it to
 * lq3.b, then returning that same object.
 */
package app.ads;

import com.google.android.gms.internal.ads.bp;
import com.google.android.gms.internal.ads.dq3;
import com.google.android.gms.internal.ads.lq3;

public final class ConfigSupplier implements dq3 {
    private final AdsProvider provider;

    public ConfigSupplier(AdsProvider adsProvider) {
        this.provider = adsProvider;
    }

    @Override
    public final Object zzb() {
        bp config = this.provider.createConfig();
        lq3.b(config);
        return config;
    }
}
