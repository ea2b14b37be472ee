package de.dfki.commons.util;

/**
 * Shortens values for printing, e.g. secrets in log lines: {@code Truncated.maxElts(30).of(token)}.
 */
public class Truncated
{
	private final int maxElts;
	
	private Truncated(int maxElts)
	{
		this.maxElts = maxElts;
	}
	
	public static Truncated maxElts(int maxElts)
	{
		return new Truncated(maxElts);
	}
	
	/** the first maxElts characters followed by "...", or the string itself if it is not longer; null stays null */
	public String of(String s)
	{
		if (s == null || s.length() <= maxElts)
			return s;
		return s.substring(0, maxElts) + "...";
	}
}
