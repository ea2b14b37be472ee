package de.dfki.commons.eta.algorithm;

/**
 * Extrapolates with the average speed since the start.
 */
public class LinearExtrapolationEta extends EtaAlgorithm
{
	public LinearExtrapolationEta(int resolution)
	{
		super(resolution);
	}
	
	@Override
	protected void onSample(int samples, double millis)
	{
	}
	
	@Override
	protected double getMillisPerSegment()
	{
		return getSegment() == 0 ? Double.NaN : getDuration() / getSegment();
	}
}
