/*
 * Checks the text that Stats produces: the demo printout of main, captured from System.out, the
 * default formatting of the Durations and Amounts subclasses through their format placeholders,
 * and the fractional digit count helper.
 */
package de.dfki.commons.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Assert;
import org.junit.Test;

public class StatsTest {

    @Test
    public void mainPrintsRawValuesDurationsAndAmounts() {
        // The real stream is kept so that the finally block can restore it even if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            Stats.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // The same three values show raw, as durations and as amounts: 123456 as a duration is 2m
        // 3s, and the 3s is dropped because it is less than a tenth of 2m.
        String[] lines = buf.toString().split("\\R");
        Assert.assertEquals("count: 3   avg: 4", lines[3]);
        Assert.assertEquals("2 <-- 4000 --> 123456", lines[5]);
        Assert.assertEquals("2ms <-- 4s --> 2m", lines[6]);
        Assert.assertEquals("2 <-- 4k --> 123k", lines[7]);
    }

    @Test
    public void durationsAndAmountsFormatByDefault() {
        Stats<Long> durations = new Stats.Durations("{min} | {mean} | {max} | {avg:A}");
        durations.put(0L);
        durations.put(3_960_000L);
        durations.put(90_061_000L);
        // zero is a bare "0"; a lower unit shows only while it adds a tenth of the higher ones
        Assert.assertEquals("0 | 1h 6m | 1d | 31.3M", durations.toString());

        Stats<Long> amounts = new Stats.Amounts("{min} | {mean} | {max} | {max:T}");
        amounts.put(999L);
        amounts.put(1234L);
        amounts.put(999_999L);
        // {max:T} formats 999,999 as a duration: 16m 40s, and 40s is less than a tenth of 16m
        // (96s), so only 16m stays.
        Assert.assertEquals("999 | 1.23k | 1M | 16m", amounts.toString());
        Assert.assertEquals("-2.5k", MetricAmount.format(-2500));
    }

    @Test
    public void fracDigitsCountsTheFractionalDigits() {
        Assert.assertEquals(1, Stats.fracDigits(0.5));
        Assert.assertEquals(2, Stats.fracDigits(2.75));
        Assert.assertEquals(3, Stats.fracDigits(0.001));
    }
}
