package app.ads;

/**
 * Settings of a PairLruCache: limit is the number of entries kept.
 */
public final class CacheConfig {
    final int limit;

    /**
     * The limit is not checked, so zero or a negative value is stored as given.
     */
    public CacheConfig(int limit) {
        this.limit = limit;
    }
}
