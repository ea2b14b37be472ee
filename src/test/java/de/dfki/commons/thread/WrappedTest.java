package de.dfki.commons.thread;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Assert;
import org.junit.Test;

public class WrappedTest {

    private static final Callable<String> THREAD_NAME = () -> Thread.currentThread().getName();

    @Test
    public void threadIsRenamedWhileTheTaskRuns() throws Exception {
        ExecutorService pool = Executors.newSingleThreadExecutor(r -> new Thread(r, "worker-$name"));
        try {
            // a placeholder in the thread's name is replaced, the rest is kept
            Assert.assertEquals("worker-load", pool.submit(Wrapped.threadRename(THREAD_NAME).usingName("load")).get());
            Assert.assertEquals("worker-$name", pool.submit(THREAD_NAME).get());

            AtomicReference<String> seen = new AtomicReference<>();
            Runnable runnable = Wrapped.threadRename((Runnable) () -> seen.set(Thread.currentThread().getName()))
                    .usingName("save");
            pool.submit(runnable).get();
            Assert.assertEquals("worker-save", seen.get());
            Assert.assertEquals("worker-$name", pool.submit(THREAD_NAME).get());
        } finally {
            pool.shutdown();
        }
        // without a placeholder the whole name is replaced
        String origName = Thread.currentThread().getName();
        Assert.assertEquals("load", Wrapped.threadRename(THREAD_NAME).usingName("load").call());
        Assert.assertEquals(origName, Thread.currentThread().getName());
    }

    @Test
    public void nameIsRestoredWhenTheTaskFails() throws Exception {
        String origName = Thread.currentThread().getName();
        Callable<Object> failing = Wrapped.threadRename((Callable<Object>) () -> {
            throw new IllegalStateException(Thread.currentThread().getName());
        }).usingName("fail");
        try {
            failing.call();
            Assert.fail();
        } catch (IllegalStateException e) {
            Assert.assertEquals("fail", e.getMessage());
        }
        Assert.assertEquals(origName, Thread.currentThread().getName());

        // a runnable passes the failure on
        Runnable failingRunnable = Wrapped.threadRename((Runnable) () -> {
            throw new IllegalStateException();
        }).usingName("fail");
        Assert.assertThrows(IllegalStateException.class, failingRunnable::run);
        Assert.assertEquals(origName, Thread.currentThread().getName());
    }
}
