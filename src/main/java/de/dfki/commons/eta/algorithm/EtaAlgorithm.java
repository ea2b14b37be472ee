package de.dfki.commons.eta.algorithm;

/**
 * Counts the segments done out of a resolution and estimates the remaining time from the times
 * of the samples. Subclasses see every sample through {@link #onSample(int, double)}.
 */
public abstract class EtaAlgorithm
{
	private final int resolution;
	
	private int segment;
	
	/** wall clock at start, epoch millis */
	private long start;
	
	private long startNanos;
	
	private long lastNanos;
	
	protected EtaAlgorithm(int resolution)
	{
		this.resolution = resolution;
	}
	
	public void start()
	{
		start = System.currentTimeMillis();
		startNanos = System.nanoTime();
		lastNanos = startNanos;
		segment = 0;
	}
	
	public void sample()
	{
		samples(1);
	}
	
	public void samples(int samples)
	{
		sampleTo(segment + samples);
	}
	
	public void sampleTo(int toSegment)
	{
		long now = System.nanoTime();
		onSample(toSegment - segment, (now - lastNanos) / 1e6);
		segment = toSegment;
		lastNanos = now;
	}
	
	/**
	 * Called before the segment advances.
	 * @param samples segments done since the last sample
	 * @param millis time since the last sample (or the start)
	 */
	protected abstract void onSample(int samples, double millis);
	
	/** estimated milliseconds per remaining segment, NaN while unknown */
	protected abstract double getMillisPerSegment();
	
	/** estimated remaining milliseconds; 0 while unknown (before the first sample) */
	public long getMillis()
	{
		double perSegment = getMillisPerSegment();
		if (Double.isNaN(perSegment) || Double.isInfinite(perSegment))
			return 0;
		return Math.round(perSegment * getMissingSegments());
	}
	
	public long getStart()
	{
		return start;
	}
	
	public int getSegment()
	{
		return segment;
	}
	
	public int getMissingSegments()
	{
		return resolution - segment;
	}
	
	/** milliseconds from start until the last sample */
	public double getDuration()
	{
		return (lastNanos - startNanos) / 1e6;
	}
	
	public int getResolution()
	{
		return resolution;
	}
}
