package de.dfki.commons.reflection;

import java.lang.invoke.MethodType;
import java.lang.invoke.SerializedLambda;
import java.lang.reflect.Method;

/**
 * Mixin for functional interfaces: finds the method behind a lambda or method reference, e.g. to
 * read its annotations. This works only for serializable lambdas (declare or cast the target type
 * as {@code Fn & Serializable}); otherwise the result holds the exception.
 */
public interface LambdaMethodFinder
{
	public static class MethodOrException
	{
		private final Method method;
		
		private final Exception exception;
		
		MethodOrException(Method method, Exception exception)
		{
			this.method = method;
			this.exception = exception;
		}
		
		/** the method, or null if it could not be found */
		public Method getObject()
		{
			return method;
		}
		
		public Exception getException()
		{
			return exception;
		}
	}
	
	default MethodOrException method()
	{
		try
		{
			// a serializable lambda class has a generated writeReplace giving its SerializedLambda
			Method writeReplace = getClass().getDeclaredMethod("writeReplace");
			writeReplace.setAccessible(true);
			SerializedLambda lambda = (SerializedLambda) writeReplace.invoke(this);
			Class<?> implClass = Class.forName(lambda.getImplClass().replace('/', '.'), false, getClass().getClassLoader());
			for (Method m : implClass.getDeclaredMethods())
			{
				String descriptor = MethodType.methodType(m.getReturnType(), m.getParameterTypes()).toMethodDescriptorString();
				if (m.getName().equals(lambda.getImplMethodName()) && descriptor.equals(lambda.getImplMethodSignature()))
					return new MethodOrException(m, null);
			}
			throw new NoSuchMethodException(lambda.getImplClass() + "." + lambda.getImplMethodName() + lambda.getImplMethodSignature());
		}
		catch (Exception e)
		{
			return new MethodOrException(null, e);
		}
	}
}
