/*
 * Tests ErrorUtil's text forms of exceptions: an InvocationTargetException is replaced by its
 * cause, the shortest form gives class and message, the short form adds a tab and one stack frame,
 * the full form the whole trace, and null passes through as null.
 */
package de.dfki.commons.error;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.junit.Assert;
import org.junit.Test;

public class ErrorUtilTest {

    /**
     * Creating the exception in this helper puts its top frame here, apart from the test method
     * where the wrapper is made.
     */
    private static NumberFormatException thrownElsewhere() {
        return new NumberFormatException("bad number");
    }

    @Test
    public void reflectiveWrapperIsUnwrapped() {
        NumberFormatException nfe = thrownElsewhere();
        InvocationTargetException ite = new InvocationTargetException(nfe);
        Assert.assertSame(nfe, ErrorUtil.getExceptionOrCause(ite));
        // The shortest form is the class name in parentheses, then the message.
        Assert.assertEquals("(java.lang.NumberFormatException) bad number", ErrorUtil.toStringShortest(ite));
        // the frame is where the outer exception was made, not the inner one
        String shortText = ErrorUtil.toStringShort(ite);
        Assert.assertTrue(shortText, shortText.startsWith("(java.lang.NumberFormatException) bad number\t"
                + ErrorUtilTest.class.getName() + ".reflectiveWrapperIsUnwrapped("));
        Assert.assertTrue(ErrorUtil.toFull(ite).contains("Caused by: java.lang.NumberFormatException: bad number"));
    }

    @Test
    public void ordinaryCausesAndNullStay() {
        RuntimeException outer = new RuntimeException("outer", new IOException("inner"));
        // An ordinary cause is not unwrapped, and the shortest form shows only the outer message.
        Assert.assertSame(outer, ErrorUtil.getExceptionOrCause(outer));
        Assert.assertEquals("(java.lang.RuntimeException) outer", ErrorUtil.toStringShortest(outer));
        Assert.assertNull(ErrorUtil.getExceptionOrCause(null));
        Assert.assertNull(ErrorUtil.toStringShortest(null));
        Assert.assertNull(ErrorUtil.toStringShort(null));
    }
}
