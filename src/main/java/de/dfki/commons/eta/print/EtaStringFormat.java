package de.dfki.commons.eta.print;

import de.dfki.commons.date.DateUtil;
import de.dfki.commons.eta.Eta;
import de.dfki.commons.string.StringUtil;
import de.dfki.commons.util.DurationFormat;

import java.util.function.BiFunction;

/**
 * Creates a progression string using a given format string.                                                     <br>
 * The following symbols can be used to print various things:                                                    <br>
 *	<code>{i}</code> = # of segments done                                                                        <br>
 *	<code>{I}</code> = # of segments to do                                                                       <br>
 *	<code>{n}</code> &nbsp; = resolution (end)                                                                   <br>
 *	<code>{p}</code> = percent done (from 0 to 100; as integer, truncated)                                       <br>
 *	<code>{P}</code> = percent todo (from 100 to 0; as integer, truncated)                                       <br>
 *	<code>{t}</code> = current time in format <code>YYYY-MM-DD_hh:mm:ss</code>                                   <br>
 *	<code>{t0}</code> = time at start in <code>YYYY-MM-DD_hh:mm:ss</code>                                        <br> 
 *	<code>{tn}</code> = estimated time at end<code>YYYY-MM-DD_hh:mm:ss</code>                                    <br> 
 *	<code>{ell}</code> = elapsed time from start (formatted, rounded to seconds or minutes)                      <br> 
 *	<code>{ell:ms}</code> = elapsed time (milliseconds; '<code>ms</code>' appended)                              <br> 
 *	<code>{ell:m}</code> = elapsed time (minutes; '<code>m</code>' appended)                                     <br> 
 *	<code>{ell:s}</code> = elapsed time (seconds; '<code>s</code>' appended)                                     <br>
 *	<code>{ell:<i>other</i>}</code> = reserved for future                                                         <br>
 *	<code>{eta}</code> = eta (formatted, rounded to seconds or minutes)                                          <br>
 *	<code>{eta:ms}</code> = eta in milliseconds ('<code>ms</code>' appended)                                     <br>
 *	<code>{eta:m}</code> or <code>{eta:min}</code> = eta in minutes ('<code>m</code>' appended)                  <br>
 *	<code>{eta:s}</code> = eta in seconds ('<code>s</code>' appended)                                            <br>
 *	<code>{eta:<i>other</i>}</code> = reserved for future                                                         <br>
 *	<code>{b}</code> or <code>{<i>width</i>b<i>flags</i>}</code> = graphical progress bar (default width 20, flags "[%]"), see {@link AsciiProgressBar}  <br>
 * A leading number sets the minimum width of the output, like <code>{4i}</code>.                                <br>
 */
public class EtaStringFormat implements EtaFormat
{
	private String formatString;
	
	public EtaStringFormat(String formatString)
	{
		this.formatString = formatString;
	}
	
	@Override
	public String format(Eta eta)
	{
		// The cast binds the method reference to the private two-argument format.
		return StringUtil.format((BiFunction<String, Eta, String>) this::format, formatString, eta);
	}
	
	private String format(String formatPart, Eta eta)
	{
		if (formatPart.isEmpty())
			throw new RuntimeException("bad formatString: empty part \"{}\", missing format char: " + formatString);
		
		// A width of 1 never pads, because no value prints shorter than one character.
		int number = 1;	// size for printing number, like "{2n}"
		
		// find number
		int i = 0;
		// Leading digits are read as the width: "{4i}" gives width 4 and part "i". Very long digit
		// runs make parseInt throw.
		for (; i < formatPart.length(); i++)
		{
			char ch = formatPart.charAt(i);
			if (ch < '0' || ch > '9')
				break;
		}
		// if found number, parse and strip
		if (i > 0)
		{
			String numStr = formatPart.substring(0, i);
			number = Integer.parseInt(numStr);
			formatPart = formatPart.substring(i);
		}
		
		if (formatPart.isEmpty())
			throw new RuntimeException("bad formatString: missing format character in \"{}\": " + formatString);
		
		// process main and any sub argument for formatting
		char ch = formatPart.charAt(0);
		if (ch == 'i')
		{
			return formatDecimal(eta.getSegment(), number);
		}
		else if (ch == 'I')
		{
			return formatDecimal(eta.getMissingSegments(), number);
		}
		else if (ch == 'n')
		{
			return formatDecimal(eta.getResolution(), number);
		}
		else if (ch == 'p')
		{
			// The percentage is computed in double and then truncated: 2 of 3 gives 66.
			int percent = (int) (100.0 * eta.getSegment() / eta.getResolution());
			return formatDecimal(percent, number);
		}
		else if (ch == 'P')
		{
			// P is 100 minus the truncated p, so p + P is always 100: 2 of 3 gives 34.
			int percent = 100 - (int) (100.0 * eta.getSegment() / eta.getResolution());
			return formatDecimal(percent, number);
		}
		else if (ch == 't')
		{
			long time = 0;
			if (formatPart.length() < 2)
			{
				time = System.currentTimeMillis();
			}
			else
			{
				// Only the second character is checked, so "{t0}" and anything longer starting
				// with "t0" both mean start time.
				char tt = formatPart.charAt(1);
				if (tt == '0')
					time = eta.getStartTime();
				else if (tt == 'n')
					time = eta.getEndTime();
				else
					throw new RuntimeException("bad formatString: unknown time specifier '" + tt + "' in " + formatString);
			}
			String timeString = DateUtil.millisToYYYYMMDD_HHMMSS_smart(time);
			return formatString(timeString, number);
		}
		else if (ch == 'e')
		{
			// Three characters are needed to hold "ell" or "eta".
			if (formatPart.length() < 3)
				throw new RuntimeException("bad formatString: missing time specifier after \"{...t\" (eg \"{tn}\"=est. end time): " + formatString);
			long duration = 0;
			String tt = formatPart.substring(0, 3);
			if (tt.equals("ell"))
			{
				duration = (long) (eta.getDuration());
			}
			else if (tt.equals("eta"))
			{
				duration = eta.getMissingMillis();
			}
			else
			{
				throw new RuntimeException("bad formatString: unknown time specifier '" + tt + "' in " + formatString);
			}
			
			String form = "";
			String timeString = null;
			if (formatPart.length() > 3)
			{
				form = formatPart.substring(3);
				// One space or colon may separate the name from the unit, so "{eta:s}", "{eta s}"
				// and "{etas}" are equivalent.
				if (form.charAt(0) == ' ' || form.charAt(0) == ':')
					form = form.substring(1);
			}
			
			// An empty unit gives the smart-rounded human-readable form.
			if (form.isEmpty())
			{
				// print formatted h min seconds as usual
				duration = durationRoundedSmart(duration);
				timeString = DurationFormat.formatMillis(duration);
			}
			else if (form.equals("ms"))
			{
				// fix length in time unit ms
				timeString = Long.toString(duration) + "ms";
			}
			else if (form.equals("s"))
			{
				// fix length in time unit s
				duration = Math.round(duration / 1000.0);
				// Math.round rounds halves up, so 1500 ms prints as "2s".
				timeString = Long.toString(duration) + "s";
			}
			else if (form.equals("m") || form.equals("min"))
			{
				// fix length in time unit m
				duration = Math.round(duration / 60000.0);
				timeString = Long.toString(duration) + "m";
			}
			else
			{
				throw new RuntimeException("bad formatString: unknown duration format specifier \"" + form + "\" in " + formatString);
			}
			
			return formatString(timeString, number);
		}
		else if (ch == 'b')
		{
			// Characters after 'b' are the bar flags. When none are given, "[%]" is used.
			String flags = formatPart.substring(1);
			if (flags.isEmpty())
				flags = "[%]";
			// A width of 0 or 1, including an explicit "{1b}", falls back to 20.
			if (number <= 1)
				number = 20;
			return AsciiProgressBar.print(eta.getSegment(), eta.getResolution(), number, flags);
		}
		else
		{
			throw new RuntimeException("bad formatString: unknown format character '" + ch + "' in " + formatString);
		}
		
	}
	
	/**
	 * Durations over one minute are rounded to the nearest minute, others to the nearest second,
	 * with halves going up. 90500 gives 120000, 1499 gives 1000, and exactly 60000 stays 60000.
	 */
	private long durationRoundedSmart(long millis)
	{
		long SEC = 1000;
		long MIN = 60000;
		if (millis > MIN)
			millis = MIN * ((millis + MIN / 2) / MIN);
		else
			millis = SEC * ((millis + SEC / 2) / SEC);
		return millis;
	}
	
	private String formatDecimal(int value, int space)
	{
		// "{0i}" produces "%0d", which String.format rejects because 0 is read as the zero-pad
		// flag without a width.
		return String.format("%" + space + "d", value);
	}
	
	private String formatString(String value, int space)
	{
		return String.format("%" + space + "s", value);
	}
	
	/** a demo run with changing progression speed */
	@SuppressWarnings("boxing")
	public static void main(String[] args)
	{
		// some demo progress run: sleep and show different ETA scenarios use sample()
		Eta eta = Eta
				.newInstance(60)
				.setFormat(
						"hallo {4i}/{n} = {3p}% | start: {t0} ...{t}... ETA: {tn} | ellapsed: {6ell:s} ... eta: {6eta:s} | {30b}")
				.printEveryXSecondsOrSamples(2, 10, System.out::println);
		try
		{
			Thread.sleep(1000);
		}
		catch (InterruptedException e)
		{
		}
		
		// Three phases of 20 samples at 100, 500 and 50 ms show how the estimate reacts to speed
		// changes.
		for (int i = 0; i < 20; i++)
		{
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{}
			eta.sample();
		}
		
		for (int i = 0; i < 20; i++)
		{
			try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException e)
			{}
			eta.sample();
		}
		
		for (int i = 0; i < 20; i++)
		{
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{}
			eta.sample();
		}
	}
}
