package de.dfki.commons.stream;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * List operations that always give new, mutable collections.
 */
public class Streams
{
	public static <T> List<T> filter(List<T> list, Predicate<? super T> predicate)
	{
		List<T> result = new ArrayList<>();
		for (T t : list)
			if (predicate.test(t))
				result.add(t);
		return result;
	}
	
	public static <T, R> List<R> map(List<T> list, Function<? super T, ? extends R> fn)
	{
		List<R> result = new ArrayList<>(list.size());
		for (T t : list)
			result.add(fn.apply(t));
		return result;
	}
	
	/** the first element that matches, or null */
	public static <T> T pick(List<T> list, Predicate<? super T> predicate)
	{
		for (T t : list)
			if (predicate.test(t))
				return t;
		return null;
	}
	
	/** the first n elements (all of them if there are fewer) */
	public static <T> List<T> filterFirstN(List<T> list, int n)
	{
		return new ArrayList<>(list.subList(0, Math.max(0, Math.min(n, list.size()))));
	}
	
	/** the values keyed by keyFn, in list order; a later value replaces an earlier one of the same key */
	public static <K, V> Map<K, V> mapToMapFromValues(List<V> values, Function<? super V, ? extends K> keyFn)
	{
		Map<K, V> result = new LinkedHashMap<>();
		for (V v : values)
			result.put(keyFn.apply(v), v);
		return result;
	}
}
