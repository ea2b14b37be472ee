/*
 * Tests Dt: timing of started and run code in millis and nanos, millisecond text such as 30ms, and
 * Dt.log, which hands the logger the time first and passes results and exceptions through to the
 * caller.
 */
package de.dfki.commons.dt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class DtTest {

    private static void failing() throws IOException {
        throw new IOException("fails");
    }

    @Test
    public void timesRunsAndFormatsMillis() throws Exception {
        Dt dt = Dt.start();
        // Formatted time is digits followed by ms.
        Assert.assertTrue(dt.formattedMillis().matches("\\d+ms"));
        String took = Dt.of(() -> Thread.sleep(30));
        Assert.assertTrue(took, took.matches("\\d+ms") && Long.parseLong(took.replace("ms", "")) >= 30);
        // dt started before the 30 ms sleep, so its own reading covers it too.
        Assert.assertTrue(dt.millis() >= 30 && dt.nanos() >= 30_000_000L);
    }

    @Test
    public void logPassesTheTimeFirstEvenWhenTheRunThrows() throws Exception {
        List<Object[]> calls = new ArrayList<>();
        Assert.assertEquals("v", Dt.log((msg, args) -> calls.add(args), () -> "v", "{} for {}", "job"));
        Assert.assertThrows(IOException.class, () -> Dt.log((msg, args) -> calls.add(args), DtTest::failing, "{} failed"));
        Assert.assertEquals(2, calls.size());
        // The time is put before the caller's argument job; the failing run, given no arguments,
        // still logs just the time before its IOException reaches the caller.
        Assert.assertEquals(2, calls.get(0).length);
        Assert.assertTrue(((String) calls.get(0)[0]).matches("\\d+ms"));
        Assert.assertEquals("job", calls.get(0)[1]);
        Assert.assertEquals(1, calls.get(1).length);
    }
}
