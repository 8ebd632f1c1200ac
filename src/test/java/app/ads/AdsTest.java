/*
 * Checks the ad helpers with stubs: suppliers that pass on what a stub AdsProvider returns, a
 * PairLruCache limited to two entries, and the two URI callbacks, which report to the ue0 listener
 * below and may upload tagged URIs through an AdsLoader. The tests read the three lists, empty in
 * each new test instance, to see what was delivered, reported or uploaded.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;
import android.util.Pair;

import com.google.android.gms.internal.ads.bp;
import com.google.android.gms.internal.ads.ue0;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private final List<List<Uri>> delivered = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final List<String> uploads = new ArrayList<>();

    /**
     * Records rather than acts: each j4 list goes to delivered, each s message to errors.
     */
    private final ue0 listener = new ue0() {
        @Override
        public void j4(List<Uri> uris) {
            delivered.add(uris);
        }

        @Override
        public void s(String message) {
            errors.add(message);
        }
    };

    /**
     * Each stub answers fixed values; createConfig builds a new object per call, so a supplier
     * that kept its first result would be caught.
     */
    private static AdsProvider provider(String string, Object value) {
        return new AdsProvider() {
            @Override
            public bp createConfig() {
                return new bp();
            }

            @Override
            public String getString() {
                return string;
            }

            @Override
            public Object getValue() {
                return value;
            }
        };
    }

    @Test
    public void suppliersHandOnTheProvidersValuesAndOnlyValueSupplierPassesNull() {
        ConfigSupplier configs = new ConfigSupplier(provider("s", null));
        // Two calls give two distinct objects, so the provider is asked each time.
        assertNotSame(configs.zzb(), configs.zzb());
        assertEquals("s", new StringSupplier(provider("s", null)).zzb());
        assertEquals(42, new ValueSupplier(provider(null, 42)).zzb());
        assertNull(new ValueSupplier(provider(null, null)).zzb());
        try {
            // ValueSupplier passed null on above, but StringSupplier throws NullPointerException
            // instead.
            new StringSupplier(provider(null, null)).zzb();
            fail("a null string must not be handed on");
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void cacheEvictsTheFirstInsertedEntryPastItsLimit() {
        PairLruCache cache = new PairLruCache(new CacheConfig(2));
        cache.put("a", new Pair<>(1L, "one"));
        cache.put("b", new Pair<>(2L, "two"));
        // Reading "a" does not keep it: inserting "c" past the limit of 2 removes "a", the oldest
        // insertion, leaving b then c.
        cache.get("a");
        cache.put("c", new Pair<>(3L, "three"));
        assertEquals(Arrays.asList("b", "c"), new ArrayList<>(cache.keySet()));
    }

    @Test
    public void listCallbackDeliversAllAndUploadsOnlySupportedUrisTagged() {
        // The third flag enables uploads from the list callback, the fourth from the single
        // callback.
        AdsLoader loader = new AdsLoader("req7", uploads::add, true, false);
        Uri web = Uri.parse("https://ads.example/click?x=1");
        ArrayList<Uri> uris = new ArrayList<>(Arrays.asList(web, Uri.parse("market://details?id=a")));
        new UriListCallback(loader, listener).c(uris);
        assertEquals(Arrays.asList(uris), delivered);
        assertEquals(Arrays.asList("https://ads.example/click?x=1&request_id=req7&tagged=1"), uploads);

        new UriListCallback(new AdsLoader("req8", uploads::add, false, true), listener).c(uris);
        assertEquals(1, uploads.size());
    }

    @Test
    public void singleCallbackCountsDeliversOneAndUploadsWhenTracked() {
        AdsLoader loader = new AdsLoader("r1", uploads::add, false, true);
        Uri uri = Uri.parse("market://details?id=a");
        new SingleUriCallback(loader, listener).c(uri);
        assertEquals(Arrays.asList(Arrays.asList(uri)), delivered);
        assertEquals(1, loader.pending.get());
        assertEquals(Arrays.asList("market://details?id=a&request_id=r1&tagged=1"), uploads);

        new SingleUriCallback(new AdsLoader("r2", uploads::add, true, false), listener).c(uri);
        assertEquals(1, uploads.size());
    }

    @Test
    public void failuresReachTheListenerAsInternalErrors() {
        AdsLoader loader = new AdsLoader("r", uploads::add, true, true);
        new UriListCallback(loader, listener).a(new RuntimeException("boom"));
        new SingleUriCallback(loader, listener).a(new RuntimeException(""));
        new SingleUriCallback(loader, listener).a(new RuntimeException());
        // The exception message follows "Internal error: " as is, so an empty one leaves the bare
        // prefix and a null one shows as "null".
        assertEquals(Arrays.asList("Internal error: boom", "Internal error: ", "Internal error: null"), errors);
        assertTrue(delivered.isEmpty());
        assertFalse(uploads.iterator().hasNext());
        // Both flags are on, yet failures deliver nothing, upload nothing and leave pending at 0.
        assertSame(0, loader.pending.get());
    }
}
