package de.dfki.commons.benchmark;

import de.dfki.commons.benchmark.handler.BenchmarkHandler;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Times named runs: {@code start(name)} ... {@code stop()}. Runs may nest; each stop ends the run
 * last started in the same thread and passes its name and duration to the handler.
 */
public class Benchmark
{
	private record Run(String name, long startNanos)
	{
	}
	
	private static volatile BenchmarkHandler handler;
	
	private static final ThreadLocal<Deque<Run>> RUNS = ThreadLocal.withInitial(ArrayDeque::new);
	
	public static void setHandler(BenchmarkHandler handler)
	{
		Benchmark.handler = handler;
	}
	
	public static void start(String name)
	{
		RUNS.get().push(new Run(name, System.nanoTime()));
	}
	
	public static void stop()
	{
		long now = System.nanoTime();
		Run run = RUNS.get().poll();
		if (run == null)
			throw new IllegalStateException("Benchmark.stop() without start()");
		// runs without a handler are timed but not recorded
		BenchmarkHandler h = handler;
		if (h != null)
			h.handle(run.name(), now - run.startNanos());
	}
}
