/*
 * Caches values produced by a caller-supplied function that resolves a whole list of keys at once.
 * The backing Guava cache holds soft values and either expires entries after a write or caps their
 * number. Factory methods build a CacheBuilder and pass it, with an optional logging listener, to
 * the constructor, which adds stats recording and a removal listener. get(List) collects hits
 * under the read lock, then calls the acquire function once for all misses under the write lock
 * and caches the non-null results. Single-key functions are wrapped so they are called once per
 * key.
 */
package de.dfki.commons.cached;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalListener;

import de.dfki.commons.stream.Streams;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BulkCache<K, V> {
	private static final Logger logger = LoggerFactory.getLogger(BulkCache.class);
	private final Function<List<K>, Map<K, V>> bulkAcquireFn;
	private final Cache<K, V> cache;
	private final ReadWriteLock accessLock;

	/**
	 * The wrapped function is called once per key in list order; a null result is stored as a null
	 * map value, which get later returns but does not cache.
	 */
	private static <K1,V1> Function<List<K1>, Map<K1, V1>> singleToBulkAquireFn(Function<K1, V1> singleAquireFn) {
		return lst->{
			Map<K1,V1> m = new HashMap<K1, V1>();
			for(K1 e:lst) {
				m.put(e, singleAquireFn.apply(e));
			}
			return m;
		};
	}
	
	public static <K1,V1> BulkCache<K1, V1> from(Function<List<K1>, Map<K1, V1>> bulkAquireFn, long ttlMillies) {
		return withTtl(bulkAquireFn, Duration.ofMillis(ttlMillies));
	}
	
	public static <K1,V1> BulkCache<K1, V1> withTtl(Function<List<K1>, Map<K1, V1>> bulkAquireFn, Duration ttl) {
		return withTtl(null, bulkAquireFn, ttl);
	}

	public static <K1,V1> BulkCache<K1, V1> withTtlSingle(Function<K1, V1> singleAquireFn, Duration ttl) {
		return withTtl(null, singleToBulkAquireFn(singleAquireFn), ttl);
	}
	
	/**
	 * Entries expire a fixed time after they were written, whether or not they are read. A null
	 * loggerCall yields no listener, so the constructor falls back to trace logging.
	 */
	public static <K1,V1> BulkCache<K1, V1> withTtl(GuavaCacheListenerUtil.LoggerCall loggerCall, Function<List<K1>, Map<K1, V1>> bulkAquireFn, Duration ttl) {
		CacheBuilder<Object, Object> builder = CacheBuilder.newBuilder().expireAfterWrite(ttl.toMillis(), TimeUnit.MILLISECONDS);
		return new BulkCache<K1, V1>(bulkAquireFn, builder, createLoggerListener(loggerCall));
	}
	
	public static <K1,V1> BulkCache<K1, V1> withTtlSingle(GuavaCacheListenerUtil.LoggerCall loggerCall, Function<K1, V1> singleAquireFn, Duration ttl) {
		return withTtl(loggerCall, singleToBulkAquireFn(singleAquireFn), ttl);
	}

	public static <K1,V1> BulkCache<K1, V1> withMaxSize(GuavaCacheListenerUtil.LoggerCall loggerCall, Function<List<K1>, Map<K1, V1>> bulkAquireFn, int maxSize) {
		CacheBuilder<Object, Object> builder = CacheBuilder.newBuilder().maximumSize(maxSize);
		return new BulkCache<K1, V1>(bulkAquireFn, builder, createLoggerListener(loggerCall));
	}
	
	public static <K1,V1> BulkCache<K1, V1> withMaxSizeSingle(GuavaCacheListenerUtil.LoggerCall loggerCall, Function<K1, V1> singleAquireFn, int maxSize) {
		return withMaxSize(loggerCall, singleToBulkAquireFn(singleAquireFn), maxSize);
	}

	public static <K1,V1> BulkCache<K1, V1> withMaxSize(Function<List<K1>, Map<K1, V1>> bulkAquireFn, int maxSize) {
		return withMaxSize(null, bulkAquireFn, maxSize);
	}

	/**
	 * Stats are read from the cache at each removal rather than captured once. The cache field is
	 * only dereferenced when a removal fires, which happens after the constructor has built it.
	 */
	private static  <KEY,VAL> RemovalListener<KEY,VAL> asGuavaRemovalListener(BulkCache<KEY,VAL> bulkCache, GuavaCacheListenerUtil.ChangeListener<KEY,VAL> changeListener){
		return notification ->{
			changeListener.onRemove(GuavaCacheListenerUtil.ElementRemovalInfo.fromGuava(notification), GuavaCacheListenerUtil.Stats.fromGuava(bulkCache.getCache().stats()));
		};
	}
	
	public static <KEY,VAL> GuavaCacheListenerUtil.ChangeListener<KEY, VAL> createLoggerListener(GuavaCacheListenerUtil.LoggerCall call){
		if(call == null) {
			return null;
		}
		// Logs the removed key, the removal cause and the current stats through placeholder
		// formatting.
		return (noti,stats)->call.accept("Entry {} {}, {}", new Object[]{noti.key(), noti.cause(), stats});
	}
	
	protected BulkCache(Function<List<K>, Map<K, V>> bulkAcquireFn, CacheBuilder<Object, Object> cacheBuilder) {
		this(bulkAcquireFn, cacheBuilder, null);
	}
	
	protected BulkCache(Function<List<K>, Map<K, V>> bulkAcquireFn, CacheBuilder<Object, Object> cacheBuilder, GuavaCacheListenerUtil.ChangeListener<K,V> changeListener) {
		Objects.requireNonNull(bulkAcquireFn, "cache acquire function must not be null");
		if(changeListener == null) {
			changeListener = BulkCache.createLoggerListener(logger::trace);
		}
		// This changes the caller's builder. Soft values let the garbage collector drop entries
		// under memory pressure, so a key can miss before its TTL or size limit is reached.
		cacheBuilder.recordStats().softValues().removalListener(asGuavaRemovalListener(this, changeListener));
		this.bulkAcquireFn = bulkAcquireFn;
		this.cache = cacheBuilder.build();
		this.accessLock = new ReentrantReadWriteLock();
	}
		
	protected Function<List<K>, Map<K, V>> getBulkAcquireFn() {
		return bulkAcquireFn;
	}

	protected Cache<K, V> getCache() {
		return cache;
	}
	
	protected ReadWriteLock getAccessLock() {
		return accessLock;
	}

	public V get(K key) {
		// Returns null if the key is null, since it is filtered out, or if the acquire function
		// gives no non-null value for it.
		return get(Collections.singletonList(key)).get(key);
	}

	public Map<K, V> get(List<K> keys) {
		Map<K, V> result = new HashMap<>();
		if (keys == null) {
			return result;
		}
		// With null keys already removed, the null check in the loop below never skips anything.
		keys = Streams.filter(keys, Objects::nonNull); // Guava does not allow null keys
		final Lock readLock = getAccessLock().readLock();
		readLock.lock();
		// Working on a copy lets hits be removed from it without touching the caller's list; what
		// remains is exactly the misses.
		final List<K> unresolvedKeys= new ArrayList<>(keys);
		try {
			Iterator<K> it = unresolvedKeys.iterator();
			while (it.hasNext()) {
				K next = it.next();

				if (next == null) {
					continue;
				}

				V entry = getCache().getIfPresent(next);
				if (entry != null) {
					result.put(next, entry);
					it.remove();
				}
			}
		} finally {

			readLock.unlock();
		}

		if (!unresolvedKeys.isEmpty()) {
			final Lock writeLock = getAccessLock().writeLock();
			writeLock.lock();
			try {
				// Only the misses are passed, and the function runs at most once per call. Holding
				// the write lock means only one thread runs the acquire function at a time. Extra
				// keys in its map end up in the result but are not cached.
				Map<K, V> aquired = getBulkAcquireFn().apply(unresolvedKeys);
				if (aquired != null) {
					result.putAll(aquired);
					for (K k: unresolvedKeys) {
						V val = result.get(k);
						// A null value is left uncached, so that key is acquired again on the next
						// call.
						if (val != null) {
							getCache().put(k, val);
						}
					}					
				}

			} finally {
				writeLock.unlock();
			}
		}
		return result;
	}
	
	public void clear() {
		// Invalidating fires the removal listener for each entry and takes neither lock.
		getCache().invalidateAll();
	}
}
