package de.dfki.commons.error;

import de.dfki.commons.array.Easy;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * Some error stuff, like shorter stacktraces
 */
public class ErrorUtil
{
	/**
	 * Wrappers are matched by class name string, so these classes need not be on the classpath.
	 */
	private static final List<String> FOLLOW_CAUSE_CLASSES = Easy.list("org.jabsorb.client.ErrorResponse", "org.jabsorb.client.ClientError");
	
	/** If given exception is a InvocationTargetException, return its TargetException.
	 * Also, if the given exception's cause is of specific class, assume it's a wrapper and return the inner error.*/
	public static Throwable getExceptionOrCause(Throwable e)
	{
		if (e == null)
			return null;
		
		// The reflective wrapper is unwrapped first, then any listed wrappers are followed from
		// its target.
		if (e instanceof InvocationTargetException ite)
			e = ite.getTargetException();
		
		// Unwrapping continues only while the cause is a listed wrapper class, and stops at the
		// first other cause, so ordinary cause chains are left as they are.
		while (e.getCause() != null)
		{
			var clsName = e.getCause().getClass().getName();
			if (!FOLLOW_CAUSE_CLASSES.contains(clsName))
				break;
			e = e.getCause();
		}
		
		return e;
	}
	
	/** prinStackTrace into a string */
	public static String toFull(Throwable e)
	{
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		e.printStackTrace(printWriter);
		printWriter.flush();
		return writer.toString();
	}
	
	/** a minimal log string, just type and message */
	public static String toStringShortest(Throwable e)
	{
		if (e == null)
			return null;
		e = getExceptionOrCause(e);
		return "(" + e.getClass().getName() + ") " + e.getMessage();
	}
	
	/** a short version for logging, that consists of the short error AND the top most stack element */
	public static String toStringShort(Throwable e)
	{
		if (e == null)
			return null;
		
		String s = toStringShortest(e);
		// The top frame comes from the exception passed in, not the unwrapped one, so it shows
		// where the outer exception was thrown.
		StackTraceElement[] st = e.getStackTrace();
		if (st != null && st.length > 0)
			s += "\t" + st[0].toString();
		
		return s;
	}
	
	public static void main(String[] args)
	{
		Exception nfe = new NumberFormatException("bad number");
		System.out.println(toStringShortest(nfe));
		System.out.println(toStringShort(nfe));
	}
}
