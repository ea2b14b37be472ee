/*
 * Checks BulkCache: misses in a key list go to the acquire function in one call while hits come
 * from the cache, keys mapped to null are not kept, and entries leave by size or TTL, each removal
 * reaching the listener as key, cause and stats. The shared calls list records every key list
 * passed to acquire, in order, so the tests can prove which gets were hits.
 */
package de.dfki.commons.cached;

import com.google.common.cache.RemovalCause;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.Assert;
import org.junit.Test;

public class BulkCacheTest {

    private final List<List<String>> calls = new ArrayList<>();

    /** acquires each key as its upper case, "null" as no value */
    private final Function<List<String>, Map<String, String>> acquire = keys -> {
        calls.add(new ArrayList<>(keys));
        Map<String, String> m = new HashMap<>();
        keys.forEach(k -> m.put(k, k.equals("null") ? null : k.toUpperCase()));
        return m;
    };

    @Test
    public void oneAcquireCallResolvesAllMissesAndHitsComeFromTheCache() {
        BulkCache<String, String> cache = BulkCache.withTtl(acquire, Duration.ofMinutes(1));
        // The null key is left out of both the acquire call and the result, so acquire sees just a
        // and b in one list.
        Assert.assertEquals(Map.of("a", "A", "b", "B"), cache.get(Arrays.asList("a", null, "b")));
        Assert.assertEquals(Map.of("a", "A", "c", "C"), cache.get(List.of("a", "c")));
        Assert.assertEquals("B", cache.get("b"));
        // A null value is not cached: both gets of null call acquire again, as the last two
        // entries of calls show.
        Assert.assertNull(cache.get("null"));
        Assert.assertNull(cache.get("null"));
        Assert.assertEquals(List.of(List.of("a", "b"), List.of("c"), List.of("null"), List.of("null")), calls);
    }

    @Test
    public void entriesExpireByTtlOrSizeAndRemovalsReachTheListener() throws Exception {
        List<Object[]> removals = new ArrayList<>();
        // With room for one entry, getting b evicts a, so the second get of a acquires again and
        // makes the third call; the listener's args arrive as key, cause and stats.
        BulkCache<String, String> bySize = BulkCache.withMaxSize((msg, args) -> removals.add(args), acquire, 1);
        bySize.get("a");
        bySize.get("b");
        bySize.get("a");
        Assert.assertEquals(3, calls.size());
        Assert.assertEquals("a", removals.get(0)[0]);
        Assert.assertEquals(RemovalCause.SIZE, removals.get(0)[1]);
        Assert.assertTrue(removals.get(0)[2] instanceof GuavaCacheListenerUtil.Stats);
        // clear reports its removal with cause EXPLICIT.
        bySize.clear();
        Assert.assertEquals(RemovalCause.EXPLICIT, removals.get(removals.size() - 1)[1]);

        List<String> acquired = new ArrayList<>();
        BulkCache<String, String> byTtl = BulkCache.withTtlSingle(k -> { acquired.add(k); return k.toUpperCase(); },
                Duration.ofMillis(50));
        Assert.assertEquals("X", byTtl.get("x"));
        byTtl.get("x");
        // Sleeping twice the 50 ms TTL expires x, so the third get acquires it a second time,
        // while the second get was a hit.
        Thread.sleep(100);
        byTtl.get("x");
        Assert.assertEquals(List.of("x", "x"), acquired);
    }
}
