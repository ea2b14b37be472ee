package de.dfki.commons.eta.print;

/**
 * A progress bar of '=' for done and ' ' for to do, e.g. with width 20 and flags "[%]":
 * <pre>[=======  35%       ]</pre>
 * Flags: '[' and ']' draw the left and right border around the width, '%' writes the truncated
 * percentage over the middle of the bar.
 */
public class AsciiProgressBar
{
	public static String print(int segment, int resolution, int width, String flags)
	{
		double done = resolution <= 0 ? 0 : Math.max(0, Math.min(1, (double) segment / resolution));
		char[] bar = new char[width];
		int filled = (int) (done * width);
		for (int i = 0; i < width; i++)
			bar[i] = i < filled ? '=' : ' ';
		if (flags.indexOf('%') >= 0)
		{
			String percent = (int) (100 * done) + "%";
			int from = Math.max(0, (width - percent.length() + 1) / 2);
			for (int i = 0; i < percent.length() && from + i < width; i++)
				bar[from + i] = percent.charAt(i);
		}
		return (flags.indexOf('[') >= 0 ? "[" : "") + new String(bar) + (flags.indexOf(']') >= 0 ? "]" : "");
	}
}
