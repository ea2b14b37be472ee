package de.dfki.commons.diff;

/**
 * Compares two elements: EQUAL when they are the same, MODIFIED when they are the same element
 * with changed content, DIFFERENT when they are not the same element at all.
 */
public interface Collator<T>
{
	public enum Result
	{
		EQUAL, MODIFIED, DIFFERENT
	}
	
	Result collate(T t1, T t2);
}
