package de.dfki.commons.eta.algorithm;

/**
 * Extrapolates with an exponential moving average of the time per segment: each segment's time
 * counts with weight ALPHA, the average before it with 1 - ALPHA, so recent samples weigh most.
 */
public class ExponentialMovingAverageEta extends EtaAlgorithm
{
	private static final double ALPHA = 0.1;
	
	private double average = Double.NaN;
	
	public ExponentialMovingAverageEta(int resolution)
	{
		super(resolution);
	}
	
	@Override
	public void start()
	{
		super.start();
		average = Double.NaN;
	}
	
	@Override
	protected void onSample(int samples, double millis)
	{
		if (samples <= 0)
			return;
		double perSegment = millis / samples;
		if (Double.isNaN(average))
			average = perSegment;
		else
		{
			// n segments at once weigh like n single samples of the same time each
			double keep = Math.pow(1 - ALPHA, samples);
			average = keep * average + (1 - keep) * perSegment;
		}
	}
	
	@Override
	protected double getMillisPerSegment()
	{
		return average;
	}
}
