package de.dfki.commons.util;

/**
 * Formats durations like "1h 6m", "1m 9s" or "9s 999ms". Leading zero units are left out, and a
 * unit is shown only while it adds at least a tenth of what the higher units already show; it
 * and all lower units are dropped (truncated) otherwise. So milliseconds vanish from 10 seconds
 * on, 63 seconds give "1m" and 69 seconds "1m 9s". Zero gives "0".
 */
public class DurationFormat
{
	private static final long[] UNIT_MILLIS = { 86400000L, 3600000L, 60000L, 1000L, 1L };
	
	private static final String[] UNIT_NAMES = { "d", "h", "m", "s", "ms" };
	
	public static String formatMillis(long millis)
	{
		if (millis == 0)
			return "0";
		String sign = millis < 0 ? "-" : "";
		long rest = Math.abs(millis);
		long shown = 0;
		StringBuilder sb = new StringBuilder();
		for (int u = 0; u < UNIT_MILLIS.length; u++)
		{
			long value = rest / UNIT_MILLIS[u];
			if (shown == 0 && value == 0)
				continue;
			long part = value * UNIT_MILLIS[u];
			if (part * 10 < shown)
				break;
			if (sb.length() > 0)
				sb.append(' ');
			sb.append(value).append(UNIT_NAMES[u]);
			shown += part;
			rest -= part;
		}
		return sign + sb;
	}
	
	public static String formatSeconds(long seconds)
	{
		return formatMillis(seconds * 1000L);
	}
}
