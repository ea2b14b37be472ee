package de.dfki.commons.throwing;

/**
 * A Runnable that may throw a checked exception of type E.
 */
@FunctionalInterface
public interface ThrowingRunnable<E extends Throwable>
{
	void run() throws E;
}
