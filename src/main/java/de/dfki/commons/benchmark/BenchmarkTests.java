/*
 * Exercises the Benchmark timer: an AggregatingHandler is installed first, two loops of CPU-bound
 * work are each wrapped in labelled start/stop pairs, and the handler prints its results once both
 * loops end.
 */
package de.dfki.commons.benchmark;

import de.dfki.commons.benchmark.handler.AggregatingHandler;

public class BenchmarkTests {

    public static void main(String[] args) {
        System.out.println("Some benchmark tests...\n");

        AggregatingHandler bmHandler = new AggregatingHandler();
        // Installed before the first start call, ahead of every timed run.
        Benchmark.setHandler(bmHandler);

        System.out.println("Calculating some random sums...");

        int base = 10;
        // Math.random() is below 1, so extra is 0 to 49 and count is 10 to 59.
        int extra = (int) (Math.random() * 50D);
        int count = base + extra;

        for (int i = 0; i < count; i++) {
            Benchmark.start("calc random sum");
            calcRandomSum();
            Benchmark.stop();
        }

        System.out.println("Building some random strings...");

        base = 0;
        // With base 0, count is 0 to 9, so at 0 this loop never runs.
        extra = (int) (Math.random() * 10D);
        count = base + extra;

        for (int i = 0; i < count; i++) {
            Benchmark.start("build random string");
            buildRandomString();
            Benchmark.stop();
        }

        bmHandler.print();
    }

    private static double calcRandomSum() {
        double sum = 0D;
        for (long l = 0L; l < 1000000L; l++) {
            sum += Math.random();
        }

        return sum;
    }

    private static String buildRandomString() {
        int size = 1000000;
        char[] chars = new char[size];

        for (int i = 0; i < size; i++) {
            // Math.random() * 25 truncates to 0..24, giving codes 65..89, the letters 'A' through
            // 'Y'.
            int number = 65 + (int) (Math.random() * 25D);
            chars[i] = (char) number;
        }

        return new String(chars);
    }
}
