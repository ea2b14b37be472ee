package de.dfki.commons.array;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Null-tolerant shortcuts for strings, arrays and collections: null counts as empty.
 */
public class Easy
{
	public static boolean isEmpty(String s)
	{
		return s == null || s.isEmpty();
	}
	
	public static boolean isNotEmpty(String s)
	{
		return !isEmpty(s);
	}
	
	public static <T> boolean isEmpty(T[] array)
	{
		return array == null || array.length == 0;
	}
	
	public static <T> boolean isNotEmpty(T[] array)
	{
		return !isEmpty(array);
	}
	
	public static boolean isEmpty(Collection<?> c)
	{
		return c == null || c.isEmpty();
	}
	
	public static boolean isNotEmpty(Collection<?> c)
	{
		return !isEmpty(c);
	}
	
	/** the list itself, or a new empty list for null */
	public static <T> List<T> nullToEmpty(List<T> list)
	{
		return list == null ? new ArrayList<>() : list;
	}
	
	/** a new growable list holding the array's elements; empty for null */
	public static <T> List<T> nullToEmpty(T[] array)
	{
		return array == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(array));
	}
	
	@SafeVarargs
	public static <T> List<T> list(T... elements)
	{
		return nullToEmpty(elements);
	}
	
	public static <T> List<T> listOf(T[] array)
	{
		return nullToEmpty(array);
	}
}
