/*
 * Tests the Eta progress estimators: each factory counts segments, estimates remaining time and
 * fills format placeholders; the recency and moving-average variants must follow a speed change
 * faster than linear extrapolation; and EtaStringFormat.main must print progress lines ending at
 * 60 of 60. Short sleeps create the elapsed time, so time checks use ranges rather than exact
 * values.
 */
package de.dfki.commons.eta;

import de.dfki.commons.eta.print.EtaStringFormat;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class EtaTest {

    /**
     * Matches printed timestamps: a date with dashes, an underscore, then hours, minutes and
     * seconds.
     */
    private static final String TIME = "\\d{4}-\\d\\d-\\d\\d_\\d\\d:\\d\\d:\\d\\d";

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void everyAlgorithmCountsEstimatesAndFormats() {
        // Five estimators, each with ten segments; the same checks run on all of them.
        for (Eta eta : List.of(Eta.newInstance(10), Eta.linearExtrapolation(10), Eta.recencyOrientedEta(10),
                Eta.recencyOrientedEta(10, 3), Eta.exponentialMovingAverage(10))) {
            eta.samples(1);
            for (int i = 0; i < 4; i++) {
                sleep(5);
                eta.sample();
            }
            // One from samples(1) and four from sample give 5 of 10, leaving 5.
            Assert.assertEquals(5, eta.getSegment());
            Assert.assertEquals(5, eta.getMissingSegments());
            long missing = eta.getMissingMillis();
            // Only a range is fixed: the estimate must be positive and under ten seconds.
            Assert.assertTrue("remaining " + missing, missing > 0 && missing < 10_000);
            Assert.assertTrue(eta.getDuration() >= 20);
            String line = eta.format("{i}/{n} {p}% {eta} {b}");
            Assert.assertTrue(line, line.matches("5/10 50% (0|\\d+s) \\[=+50% +\\]"));
            // The default bar is 22 characters with its brackets, so 20 cells inside.
            Assert.assertEquals(22, line.substring(line.indexOf('[')).length());
            Assert.assertTrue(eta.toStringShort(), eta.toStringShort().matches(
                    "5/10\t\\| elapsed: .*\t\\| eta: .*\t \\| " + TIME));
            // sampleTo(9) jumps to 9 and one more sample completes the run, leaving no time.
            eta.sampleTo(9);
            eta.sample();
            Assert.assertEquals(0, eta.getMissingMillis());
            Assert.assertEquals("10/10 100% 0 0", eta.format("{i}/{n} {p}% {I} {P}"));
        }
    }

    @Test
    public void recentAlgorithmsFollowASpeedChangeThatLinearAverages() {
        // Each estimator sees two 40 ms segments then 40 instant ones, 42 of 100. Linear spreads
        // about 80 ms over 42 segments, near 1.9 ms each, so about 110 ms for the 58 left; the
        // others, weighting recent fast segments, must give less than half of that.
        Eta linear = Eta.linearExtrapolation(100);
        Eta recency = Eta.recencyOrientedEta(100, 5);
        Eta ema = Eta.exponentialMovingAverage(100);
        List<Eta> etas = List.of(linear, recency, ema);
        etas.forEach(Eta::start);
        for (int i = 0; i < 2; i++) {
            sleep(40);
            etas.forEach(Eta::sample);
        }
        for (int i = 0; i < 40; i++)
            etas.forEach(Eta::sample);
        long l = linear.getMissingMillis();
        Assert.assertTrue(l + " / " + recency.getMissingMillis(), recency.getMissingMillis() * 2 < l);
        Assert.assertTrue(l + " / " + ema.getMissingMillis(), ema.getMissingMillis() * 2 < l);
    }

    @Test
    public void formatPlaceholdersBarFlagsAndGuards() {
        Eta eta = Eta.newInstance(10).samples(5);
        // {2i} pads i to width two; {I} and {P} read 5 and 50 here and 0 and 0 at 10/10, counting
        // what is left.
        Assert.assertEquals(" 5/10 5 50", eta.format("{2i}/{n} {I} {P}"));
        // A 10-cell bar at 50%: the plain form shows brackets and the label, the ] form keeps only
        // the closing bracket and drops the label, the % form drops both brackets.
        Assert.assertEquals("[====50%   ]|=====     ]|====50%   ", eta.format("{10b}|{10b]}|{10b%}"));
        Assert.assertTrue(eta.format("{t} {t0} {tn}"), eta.format("{t} {t0} {tn}").matches(TIME + " " + TIME + " " + TIME));
        Assert.assertTrue(eta.format("{ell:ms} {eta:s} {eta:m}"), eta.format("{ell:ms} {eta:s} {eta:m}").matches("\\d+ms \\d+s \\d+m"));
        // Without argument, format uses the toStringShort layout until setFormat replaces it.
        Assert.assertEquals(eta.toStringShort(), eta.format());
        Assert.assertEquals("5 of 10", eta.setFormat("{i} of {n}").format());
        // Going past 10 throws; the rejected calls leave the count at 5, since samples(5) then
        // reaches exactly 10 and a further sample throws.
        Assert.assertThrows(RuntimeException.class, () -> eta.samples(6));
        Assert.assertThrows(RuntimeException.class, () -> eta.sampleTo(11));
        Assert.assertEquals(10, Eta.newInstance(10).sampleTo(10).getSegment());
        eta.samples(5);
        Assert.assertThrows(RuntimeException.class, eta::sample);
    }

    @Test
    public void stringFormatMainPrintsUntilDone() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            // Captures the printed lines the way captureOut in BenchmarkTest does, restoring
            // System.out in finally.
            EtaStringFormat.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String[] lines = buf.toString().split("\\R");
        Assert.assertTrue(lines.length >= 7);
        // The last line shows the finished state, 60 of 60 with the bar at 100%.
        Assert.assertTrue(lines[lines.length - 1], lines[lines.length - 1].matches(
                "hallo   60/60 = 100% \\| start: .* \\| \\[=+100%=+\\]"));
    }
}
