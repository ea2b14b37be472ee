/*
 * Measures elapsed time from a nanoTime stamp taken at construction, with a short random id per
 * instance. The static helpers start a timer, run a task, then either return the formatted elapsed
 * time or hand a message to a logging callback with that time placed before the caller's
 * arguments.
 */
package de.dfki.commons.dt;

import de.dfki.commons.throwing.ThrowingRunnable;
import de.dfki.commons.util.DurationFormat;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

public class Dt
{
	private final long nanos;
	
	private final String id;
	
	public static Dt start()
	{
		return new Dt();
	}
	
	private Dt()
	{
		nanos = System.nanoTime();
		// Only the first six characters of a random UUID are kept, so ids are short and can
		// repeat.
		id = UUID.randomUUID().toString().substring(0, 6);
	}
	
	public long millis()
	{
		return TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - nanos);
	}
	
	public long nanos()
	{
		return System.nanoTime() - nanos;
	}
	
	public String getId()
	{
		return id;
	}
	
	public String formattedMillis()
	{
		String f = DurationFormat.formatMillis(millis());
		if ("0".equals(f))
			f = "0ms";
		return f;
	}
	
	public static <E extends Throwable> String of(ThrowingRunnable<E> r) throws E
	{
		var dt = start();
		r.run();
		return dt.formattedMillis();
	}
	
	public static <E extends Throwable> void log(BiConsumer<String, Object[]> call, ThrowingRunnable<E> r, String message, Object... args) throws E
	{
		var dt = start();
		try
		{
			r.run();
		}
		finally
		{
			// Runs in finally so the duration is logged even when the task throws; the exception
			// still propagates.
			doLog(call, message, dt, args);
		}
	}
	
	public static <T> T log(BiConsumer<String, Object[]> call, Callable<T> r, String message, Object... args) throws Exception
	{
		var dt = start();
		try
		{
			return r.call();
		}
		finally
		{
			doLog(call, message, dt, args);
		}
	}
	
	private static void doLog(BiConsumer<String, Object[]> call, String message, Dt dt, Object... args)
	{
		if (args == null || args.length == 0)
			args = new Object[0];
		var newArgs = new Object[args.length + 1];
		System.arraycopy(args, 0, newArgs, 1, args.length);
		// The elapsed time takes slot zero, so the message's first placeholder receives it; args
		// ("a") become (time, "a").
		newArgs[0] = dt.formattedMillis();
		call.accept(message, newArgs);
	}
}
