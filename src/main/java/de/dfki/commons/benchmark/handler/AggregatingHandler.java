package de.dfki.commons.benchmark.handler;

import de.dfki.commons.util.DurationFormat;
import de.dfki.commons.util.Stats;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects the run times per name, in the order the names first appeared, and prints per name how
 * many runs there were and how long they took.
 */
public class AggregatingHandler implements BenchmarkHandler
{
	/** per name the run times in milliseconds, formatted as durations */
	private final Map<String, Stats<Double>> runs = new LinkedHashMap<>();
	
	@Override
	public synchronized void handle(String name, long nanos)
	{
		runs.computeIfAbsent(name, n -> new Stats<Double>().setDefaultFormatType("T")).put(nanos / 1e6);
	}
	
	/** one line per name, e.g. "calc random sum: 12 runs in 1s 205ms (each 9ms <-- 10ms --> 14ms)" */
	public synchronized void print()
	{
		runs.forEach((name, stats) -> System.out.println(name + ": " + stats.count() + " runs in "
				+ DurationFormat.formatMillis(Math.round(stats.avg() * stats.count()))
				+ stats.format(" (each {min} <-- {mean} --> {max})")));
	}
}
