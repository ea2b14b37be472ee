/*
 * Checks DurationFormat output for millisecond inputs near ten seconds and second inputs just over
 * one minute.
 */
package de.dfki.commons.util;

import org.junit.Assert;
import org.junit.Test;

public class DurationFormatTest {

    @Test
    public void test10sBreakoff() {
        // 10999 ms is 10 s 999 ms, but only "10s" is expected.
        long t = 10999L;
        String format = DurationFormat.formatMillis(t);
        Assert.assertTrue(format.equals("10s"));
    }

    @Test
    public void test9sBreakoff() {
        long t = 9999L;
        String format = DurationFormat.formatMillis(t);
        Assert.assertTrue(format.equals("9s 999ms"));
    }

    @Test
    public void testLowCutoff() {
        // 63 s is 1 m 3 s, but "1m" is expected, while 69 s below keeps its 9 s.
        long t = 63L;
        String format = DurationFormat.formatSeconds(t);
        Assert.assertTrue(format.equals("1m"));
    }

    @Test
    public void testNoCutoff() {
        long t = 69L;
        String format = DurationFormat.formatSeconds(t);
        Assert.assertTrue(format.equals("1m 9s"));
    }
}
