/*
 * Checks the benchmark timing through printed text and a recording handler. BenchmarkTests.main
 * must print a summary line per name, Benchmark.start and stop must nest and report each finished
 * run to the static handler, and AggregatingHandler must print count, total and per-run figures
 * for each name. Both tests read output through captureOut.
 */
package de.dfki.commons.benchmark;

import de.dfki.commons.benchmark.handler.AggregatingHandler;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Assert;
import org.junit.Test;

public class BenchmarkTest {

    /**
     * Swaps System.out for an autoflushing buffer while the run executes; the finally block puts
     * the old stream back even if the run throws, so later tests print normally.
     */
    private static String captureOut(Runnable r) {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            r.run();
        } finally {
            System.setOut(out);
        }
        return buf.toString();
    }

    @Test
    public void mainPrintsRunsAndTimesPerName() {
        String out = captureOut(() -> BenchmarkTests.main(new String[0]));
        Matcher m = Pattern.compile("calc random sum: (\\d+) runs in \\S+.* \\(each \\S+ <-- \\S+ --> \\S+\\)").matcher(out);
        Assert.assertTrue(out, m.find());
        int runs = Integer.parseInt(m.group(1));
        // Only a range is fixed for the run count, 10 up to 59, and the times are matched only as
        // non-blank tokens.
        Assert.assertTrue(out, runs >= 10 && runs < 60);
    }

    @Test
    public void nestedRunsAreTimedAndAggregatedPerName() throws Exception {
        List<String> names = new ArrayList<>();
        List<Long> nanos = new ArrayList<>();
        Benchmark.setHandler((name, n) -> { names.add(name); nanos.add(n); });
        Benchmark.start("outer");
        Benchmark.start("inner");
        Thread.sleep(20);
        Benchmark.stop();
        Benchmark.stop();
        // Inner is reported before outer because a stop closes the most recently started run
        // first, and outer's time includes inner's 20 ms sleep.
        Assert.assertEquals(List.of("inner", "outer"), names);
        Assert.assertTrue(nanos.get(0) >= 20_000_000L && nanos.get(1) >= nanos.get(0));
        // A third stop, with no run left open, throws.
        Assert.assertThrows(IllegalStateException.class, Benchmark::stop);

        AggregatingHandler handler = new AggregatingHandler();
        handler.handle("b", 2_000_000L);
        handler.handle("a", 12_000_000L);
        handler.handle("b", 4_000_000L);
        // The two b runs of 2 ms and 4 ms add up to 6 ms, and names print in the order they were
        // first handled, b before a.
        Assert.assertEquals("b: 2 runs in 6ms (each 2ms <-- 4ms --> 4ms)" + System.lineSeparator()
                + "a: 1 runs in 12ms (each 12ms <-- 12ms --> 12ms)" + System.lineSeparator(), captureOut(handler::print));
    }
}
