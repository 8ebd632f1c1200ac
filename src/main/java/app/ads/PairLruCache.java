package app.ads;

import android.util.Pair;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The default constructor keeps insertion order, so "eldest" means first inserted, not least
 * recently read.
 */
final class PairLruCache extends LinkedHashMap<String, Pair<Long, String>> {
    final CacheConfig config;

    PairLruCache(CacheConfig cacheConfig) {
        super();
        this.config = cacheConfig;
    }

    // Drops the oldest entry once the configured size limit is exceeded
    @Override
    protected final boolean removeEldestEntry(Map.Entry<String, Pair<Long, String>> eldest) {
        // With limit 10, the put of an 11th key evicts the oldest entry.
        return size() > this.config.limit;
    }
}
