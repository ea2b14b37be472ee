package de.dfki.commons.benchmark.handler;

/**
 * Receives each finished benchmark run.
 */
@FunctionalInterface
public interface BenchmarkHandler
{
	void handle(String name, long nanos);
}
