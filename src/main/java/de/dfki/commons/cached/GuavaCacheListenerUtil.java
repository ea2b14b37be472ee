package de.dfki.commons.cached;

import com.google.common.cache.CacheStats;
import com.google.common.cache.RemovalCause;
import com.google.common.cache.RemovalNotification;

/**
 * Listener types for Guava caches that do not expose Guava's own classes to the listener.
 */
public class GuavaCacheListenerUtil
{
	/** a logger method such as {@code logger::trace} */
	@FunctionalInterface
	public interface LoggerCall
	{
		void accept(String format, Object[] args);
	}
	
	@FunctionalInterface
	public interface ChangeListener<K, V>
	{
		void onRemove(ElementRemovalInfo<K> info, Stats stats);
	}
	
	/** which key left the cache and why (explicit, replaced, expired, size, collected) */
	public record ElementRemovalInfo<K>(K key, RemovalCause cause)
	{
		public static <K> ElementRemovalInfo<K> fromGuava(RemovalNotification<K, ?> notification)
		{
			return new ElementRemovalInfo<>(notification.getKey(), notification.getCause());
		}
	}
	
	/** the cache's counters at the time of the event */
	public record Stats(long hits, long misses, long evictions)
	{
		public static Stats fromGuava(CacheStats stats)
		{
			return new Stats(stats.hitCount(), stats.missCount(), stats.evictionCount());
		}
	}
}
