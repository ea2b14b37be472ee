package de.dfki.commons.eta;

import de.dfki.commons.date.DateUtil;
import de.dfki.commons.eta.algorithm.EtaAlgorithm;
import de.dfki.commons.eta.algorithm.ExponentialMovingAverageEta;
import de.dfki.commons.eta.algorithm.LinearExtrapolationEta;
import de.dfki.commons.eta.algorithm.RecencyOrientedEta;
import de.dfki.commons.eta.print.EtaFormat;
import de.dfki.commons.eta.print.EtaPrinter;
import de.dfki.commons.eta.print.EtaStringFormat;

import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.apache.commons.lang3.time.DurationFormatUtils;

/**
 * Calculate remaining time for a linear progression.
 * <p>
 * Attention: This class is NOT thread save.
 * <p>
 * In case of multi-threading use only my {code synchronized(...) {...}} on any relevant methods.
 * <p>
 * <b>Usage</b><br>
 * <pre>
 * {@literal
 * 	Eta eta = Eta.newInstance(1000);          // create instance with a given resolution
 * 	eta.printEveryXSecondsOrSamples(2, 100, System.out::println);  // auto print every 2 seconds or every 100 samples
 * 	while (eta.getSegment() < eta.getResolution())  // loop while there are samples to do
 * 	{
 *  	doSomethingSlow();  // do your thing..
 * 		eta.sample();  // signal that one sample is processed
 *	}
 * }
 * </pre>
 *
 */
public class Eta
{
	/** the algorithm to call */
	private EtaAlgorithm algorithm;
	
	/**
	 * create instance with linear extrapolation
	 * @param resolution how many units to process
	 */
	public static Eta newInstance(int resolution)
	{
		// Linear extrapolation is the default algorithm.
		return linearExtrapolation(resolution);
	}
	
	/**
	 * create instance with recency oriented algorithm
	 * @param resolution how many units to process
	 */
	public static Eta recencyOrientedEta(int resolution)
	{
		return new Eta(new RecencyOrientedEta(resolution));
	}
	
	/**
	 * create instance with recency oriented algorithm
	 * @param resolution how many units to process
	 * @param memory how many units to memorize
	 */
	public static Eta recencyOrientedEta(int resolution, int memory)
	{
		return new Eta(new RecencyOrientedEta(resolution, memory));
	}
	
	/**
	 * create instance with exponential moving average                                      <p>
	 * Like linear extrapolation, it's based on average speed, but the extranpolation is     <br>
	 * based on the average of all samples, weighted by relevance, i.e. recency.            <br>
	 * Only ok, when progression speed is rather constant.
	 * @param resolution how many units to process
	 */
	public static Eta exponentialMovingAverage(int resolution)
	{
		return new Eta(new ExponentialMovingAverageEta(resolution));
	}
	
	/**
	 * create instance with linear extrapolation<p>
	 * Simple eta, based on average speed. Only ok, when progression speed is constant.
	 * @param resolution how many units to process
	 */
	public static Eta linearExtrapolation(int resolution)
	{
		return new Eta(new LinearExtrapolationEta(resolution));
	}
	
	/**
	 * constructor with algorithm
	 */
	private Eta(EtaAlgorithm algorithm)
	{
		this.algorithm = algorithm;
	}
	
	/** initialize the Eta. Usually called automatically */
	public Eta start()
	{
		// The algorithm is started only once, but checkPrint runs on every call.
		if (!started)
		{
			started = true;
			algorithm.start();
		}
		
		checkPrint();
		return this;
	}
	
	/** increase progression by one segment */
	public Eta sample()
	{
		if (!started)
			start();
		// This check runs before the algorithm advances, so the segment never passes the
		// resolution. Calling sample() at segment == resolution throws.
		if (isStarted() && getSegment() >= getResolution())
			throw new RuntimeException("called sample() but already done: " + getSegment() + " / " + getResolution());
		algorithm.sample();
		
		checkPrint();
		return this;
	}
	
	/** increase progression segment(s) to do from 'sample' to 'range'. More than one sample.
	 * @param samples how many samples to increase */
	public Eta samples(int samples)
	{
		if (!started)
			start();
		// Reaching the resolution exactly is allowed. With 90 of 100 done, samples(10) passes and
		// samples(11) throws.
		if (isStarted() && (getSegment() + samples) > getResolution())
			throw new RuntimeException("called sample(" + samples + ") but already have: " + getSegment() + " / " + getResolution());
		algorithm.samples(samples);
		
		checkPrint();
		return this;
	}
	
	/** like sample(int samples) but include init and safety check. Avoids reset => eta will be more exact.
	 * @param toSegment how many segments (in total) to consider done. You can hence skip samples.
	 * Or you simply step in one, to indicate one is currently loading. */
	public Eta sampleTo(int toSegment)
	{
		if (!started)
			start();
		// Reaching the resolution exactly is allowed: with resolution 100, the highest accepted
		// value is 100.
		if (toSegment > getResolution())
			throw new RuntimeException("called sampleTo(" + toSegment + ") but resolution is " + getResolution());
		algorithm.sampleTo(toSegment);
		
		checkPrint();
		return this;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////
	
	private boolean started = false;
	
	private EtaFormat format;
	
	private EtaPrinter printer;
	
	private Integer printSeconds;
	
	private Long lastPrinted;
	
	private Integer printXSamples;
	
	private Integer lastPrintedI;
	
	public Eta setFormat(String format)
	{
		return setFormat(new EtaStringFormat(format));
	}
	
	public Eta setFormat(EtaFormat format)
	{
		this.format = format;
		return this;
	}
	
	/** use internal format to generate the progression string; or {@link #toStringShort()} of not set. */
	public String format()
	{
		if (format == null)
			return toStringShort();
		return format.format(this);
	}
	
	/** use given format. */
	public String format(String formatString)
	{
		if (formatString == null)
			throw new RuntimeException("calling format() with formatString == null");
		return new EtaStringFormat(formatString).format(this);
	}
	
	public void log(BiConsumer<String, Object[]> loggercall, String formatString)
	{
		String txt = format(formatString);
		// The text is passed as the only argument to a "{}" pattern, so braces inside it are not
		// read as logger placeholders.
		loggercall.accept("{}", new Object[] { txt });
	}
	
	/** short string, see {@link #toStringShort()} */
	@Override
	public String toString()
	{
		return toStringShort();
	}
	
	/** a short string representation of progression */
	public String toStringShort()
	{
		String s = getSegment() + "/" + getResolution();
		// The double duration is cut to whole milliseconds before formatting.
		s += "\t| elapsed: " + DurationFormatUtils.formatDurationWords((long) (getDuration()), true, true);
		s += "\t| eta: " + DurationFormatUtils.formatDurationWords(algorithm.getMillis(), true, true);
		// The estimated end is the current wall clock plus the remaining millis, for example now +
		// 90000 is 1.5 minutes from now.
		long t = System.currentTimeMillis() + algorithm.getMillis();
		s += "\t | " + DateUtil.millisToYYYYMMDD_HHMMSS_smart(t);
		return s;
	}
	
	public Eta printEveryXSeconds(Integer seconds, Consumer<String> consumer)
	{
		return printEveryXSecondsOrSamples(seconds, null, new EtaPrinter(consumer));
	}
	
	public Eta printEveryXSeconds(Integer seconds, EtaPrinter printer)
	{
		return printEveryXSecondsOrSamples(seconds, null, printer);
	}
	
	public Eta printEveryXSamples(Integer samples, Consumer<String> consumer)
	{
		return printEveryXSecondsOrSamples(null, samples, new EtaPrinter(consumer));
	}
	
	public Eta printEveryXSamples(Integer samples, EtaPrinter printer)
	{
		return printEveryXSecondsOrSamples(null, samples, printer);
	}
	
	public Eta printEveryXSecondsOrSamples(Integer seconds, Integer samples, Consumer<String> consumer)
	{
		return printEveryXSecondsOrSamples(seconds, samples, new EtaPrinter(consumer));
	}
	
	public Eta printEveryXSecondsOrSamples(Integer seconds, Integer samples, EtaPrinter printer)
	{
		// Passing null for seconds or samples disables that trigger. The last-printed markers are
		// kept, so intervals continue from the previous print.
		this.printSeconds = seconds;
		this.printXSamples = samples;
		this.printer = printer;
		return this;
	}
	
	public void print()
	{
		// Without a printer nothing is printed, and the last-printed markers stay unchanged.
		if (printer == null)
			return;
		printer.print(this);
		// Both markers are reset on any print, so a print from either trigger, or from completion,
		// restarts both intervals.
		lastPrinted = System.currentTimeMillis();
		lastPrintedI = getSegment();
	}
	
	/** autoprint when required. call from sample() */
	private void checkPrint()
	{
		// Reaching the resolution always prints, whatever the intervals are. A later start() at
		// completion prints again.
		boolean doPrint = false;
		
		// always
		if (getSegment() == getResolution())
			doPrint = true;
		
		// every X seconds
		if (printSeconds != null)
		{
			// Using -1 makes the first check after setting a seconds interval print at once.
			if (lastPrinted == null)
				lastPrinted = -1l;
			if (System.currentTimeMillis() - lastPrinted >= 1000 * printSeconds)
				doPrint = true;
		}
		
		// every X samples
		if (printXSamples != null)
		{
			// Samples are counted from 0, so with an interval of 100 the first print happens at
			// segment 100.
			if (lastPrintedI == null)
				lastPrintedI = 0;
			
			if (getSegment() - lastPrintedI >= printXSamples)
				doPrint = true;
		}
		
		if (doPrint)
			print();
	}
	
	/////////////////////////////////////////////////////////////////////////////////////
	
	public long getStartTime()
	{
		return algorithm.getStart();
	}
	
	public long getEndTime()
	{
		// This is recomputed from the current time on every call.
		return System.currentTimeMillis() + getMissingMillis();
	}
	
	/** calculate ETA except for setup time and round trip. */
	public long getMissingMillis()
	{
		return algorithm.getMillis();
	}
	
	/** calculate ETA as a TimeUnit except for setup time and rount trip.
	 * @param unit targeted time unit in which the ETA value will be calculated. */
	public long getMissingTime(TimeUnit unit)
	{
		// TimeUnit.convert truncates, for example 1999 ms becomes 1 second.
		return unit.convert(getMissingMillis(), TimeUnit.MILLISECONDS);
	}
	
	/** calculate ETA in seconds except for setup time and round trip. */
	public long getMissingSeconds()
	{
		return getMissingTime(TimeUnit.SECONDS);
	}
	
	/** current working segment (up to resolution) */
	public int getSegment()
	{
		return algorithm.getSegment();
	}
	
	public int getMissingSegments()
	{
		return algorithm.getMissingSegments();
	}
	
	/** total duration from start until last 'sample' */
	public double getDuration()
	{
		return algorithm.getDuration();
	}
	
	public double getAvgMillisPerSample()
	{
		// Before the first sample the segment is 0, and this double division gives Infinity or
		// NaN.
		return getDuration() / getSegment();
	}
	
	public int getResolution()
	{
		return algorithm.getResolution();
	}
	
	/** true if process is started. */
	public boolean isStarted()
	{
		return started;
	}
	
}
