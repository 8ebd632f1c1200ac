package app.ads;

import com.google.android.gms.internal.ads.bp;

/**
 * Supplies the values the suppliers hand on. The caller of the suppliers hands an implementation
 * in.
 */
public interface AdsProvider {
    /**
     * One method for each of the three values the suppliers hand on.
     */
    bp createConfig();

    String getString();

    Object getValue();
}
