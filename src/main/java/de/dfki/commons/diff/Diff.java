package de.dfki.commons.diff;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The differences between an old and a new collection: elements only in the old one (removed),
 * only in the new one (added), and elements modified in between.
 */
public class Diff<T>
{
	private final List<T> removed = new ArrayList<>();
	
	private final List<T> added = new ArrayList<>();
	
	/** the old versions of the modified elements */
	private final List<T> modified = new ArrayList<>();
	
	/**
	 * Compares the lists position by position, so order counts: a MODIFIED pair counts as
	 * modified, a DIFFERENT pair as one removed and one added, and the surplus of the longer list
	 * as removed or added.
	 */
	public static <T> Diff<T> of(Collator<T> collator, List<T> oldList, List<T> newList)
	{
		Diff<T> diff = new Diff<>();
		int common = Math.min(oldList.size(), newList.size());
		for (int i = 0; i < common; i++)
		{
			T o = oldList.get(i);
			T n = newList.get(i);
			switch (collator.collate(o, n))
			{
				case EQUAL -> {}
				case MODIFIED -> diff.modified.add(o);
				case DIFFERENT -> {
					diff.removed.add(o);
					diff.added.add(n);
				}
			}
		}
		diff.removed.addAll(oldList.subList(common, oldList.size()));
		diff.added.addAll(newList.subList(common, newList.size()));
		return diff;
	}
	
	/**
	 * Compares the maps key by key, whatever their order: a key in both with another value is
	 * modified, a key in one map only is removed or added.
	 */
	public static <K, V> Diff<Map.Entry<K, V>> of(Map<K, V> oldMap, Map<K, V> newMap)
	{
		Diff<Map.Entry<K, V>> diff = new Diff<>();
		for (Map.Entry<K, V> e : oldMap.entrySet())
		{
			if (!newMap.containsKey(e.getKey()))
				diff.removed.add(new AbstractMap.SimpleImmutableEntry<>(e));
			else if (!Objects.equals(e.getValue(), newMap.get(e.getKey())))
				diff.modified.add(new AbstractMap.SimpleImmutableEntry<>(e));
		}
		for (Map.Entry<K, V> e : newMap.entrySet())
			if (!oldMap.containsKey(e.getKey()))
				diff.added.add(new AbstractMap.SimpleImmutableEntry<>(e));
		return diff;
	}
	
	/** true if nothing was removed, added or modified */
	public boolean isEmpty()
	{
		return removed.isEmpty() && added.isEmpty() && modified.isEmpty();
	}
	
	/** EQUAL for an empty diff, MODIFIED otherwise */
	public Collator.Result equalsOrModified()
	{
		return isEmpty() ? Collator.Result.EQUAL : Collator.Result.MODIFIED;
	}
}
