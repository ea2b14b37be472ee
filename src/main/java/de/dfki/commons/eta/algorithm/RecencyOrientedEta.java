package de.dfki.commons.eta.algorithm;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Extrapolates with the speed over only the most recent segments (the memory), so it follows
 * changes of speed. The default memory is a tenth of the resolution, at least one segment.
 */
public class RecencyOrientedEta extends EtaAlgorithm
{
	private record Point(int segment, double millis)
	{
	}
	
	private final int memory;
	
	/** sample points, oldest first, spanning at least the memory where possible */
	private final Deque<Point> points = new ArrayDeque<>();
	
	private double millis;
	
	public RecencyOrientedEta(int resolution)
	{
		this(resolution, Math.max(1, resolution / 10));
	}
	
	public RecencyOrientedEta(int resolution, int memory)
	{
		super(resolution);
		this.memory = Math.max(1, memory);
	}
	
	@Override
	public void start()
	{
		super.start();
		millis = 0;
		points.clear();
		points.add(new Point(0, 0));
	}
	
	@Override
	protected void onSample(int samples, double millis)
	{
		this.millis += millis;
		Point last = new Point(getSegment() + samples, this.millis);
		points.add(last);
		// drop the oldest point while the next one still lies at least memory segments back
		while (points.size() > 2)
		{
			Point oldest = points.poll();
			if (last.segment() - points.peek().segment() < memory)
			{
				points.push(oldest);
				break;
			}
		}
	}
	
	@Override
	protected double getMillisPerSegment()
	{
		Point first = points.peekFirst();
		Point last = points.peekLast();
		if (first == null || last.segment() == first.segment())
			return Double.NaN;
		return (last.millis() - first.millis()) / (last.segment() - first.segment());
	}
}
