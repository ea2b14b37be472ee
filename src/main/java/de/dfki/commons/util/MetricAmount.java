package de.dfki.commons.util;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Formats amounts with a metric prefix and three significant digits: 999 stays "999", 1234 gives
 * "1.23k", 123456 gives "123k", 5000000 gives "5M".
 */
public class MetricAmount
{
	private static final String[] PREFIXES = { "", "k", "M", "G", "T", "P", "E" };
	
	public static String format(long amount)
	{
		BigDecimal value = new BigDecimal(amount).round(new MathContext(3));
		int i = 0;
		while (value.abs().compareTo(BigDecimal.valueOf(1000)) >= 0 && i < PREFIXES.length - 1)
		{
			// rounding again after the shift lets 999999 become "1M" rather than "1000k"
			value = value.movePointLeft(3).round(new MathContext(3));
			i++;
		}
		return value.stripTrailingZeros().toPlainString() + PREFIXES[i];
	}
}
