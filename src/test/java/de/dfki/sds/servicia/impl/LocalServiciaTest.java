/*
 * Exercises local services created with Pub.localServicia from serializable lambdas, waiting on
 * each job with a 10 ms poll. The tests cover job listing and lookup, per-job logs mirrored to
 * SLF4J, stop requests, failure with progress and an error log, jobs that are created but wait
 * until called, version matching, and the DefaultServiciaContainer registry of services, versions
 * and manpages.
 */
package de.dfki.sds.servicia.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import de.dfki.sds.servicia.api.DataContainer;
import de.dfki.sds.servicia.api.RunnableServiciaJobApi;
import de.dfki.sds.servicia.api.ServiciaApi;
import de.dfki.sds.servicia.api.ServiciaContainer;
import de.dfki.sds.servicia.api.ServiciaDef;
import de.dfki.sds.servicia.api.ServiciaJobApi;
import de.dfki.sds.servicia.api.ServiciaJobInfo;
import de.dfki.sds.servicia.api.ServiciaOptions;
import de.dfki.sds.servicia.api.UnknownVersionException;
import de.dfki.sds.servicia.pub.Pub;
import de.dfki.sds.servicia.services.FolderCopyService;
import de.dfki.sds.servicia.services.echobot.ServiciaEchoBot;
import de.dfki.sds.servicia.waiter.ServiciaJobWaiter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.slf4j.LoggerFactory;

public class LocalServiciaTest {

  /**
   * Polls the job's waiter every 10 ms until a final job info arrives.
   */
  static ServiciaJobInfo await(ServiciaJobApi job) throws Exception {
    ServiciaJobWaiter waiter = job.getWaiter();
    waiter.getWaiterOptions().setSleepBetweenPolls(10);
    return waiter.waitForFinalJobInfo();
  }

  @Test
  public void jobsAreListedFoundLoggedAndStoppedThroughTheApi() throws Exception {
    // Each job logs three lines and returns its input n under "in", so each run can be matched to
    // its options.
    ServiciaApi service = Pub.localServicia("counter", (ServiciaDef.ServiceFn & Serializable) ctxt -> {
      for (int i = 1; i <= 3; i++) {
        ctxt.getLogger().info("line {}", i);
      }
      return DataContainer.withData("in", ctxt.getOptions().getInput().getInt("n"));
    });
    // The appender is attached to the per-service logger (LocalServiciaLogger's name +
    // ".counter"), where each job line arrives prefixed with the job id in brackets.
    ListAppender<ILoggingEvent> slf4j = new ListAppender<>();
    slf4j.start();
    ((ch.qos.logback.classic.Logger) LoggerFactory.getLogger(LocalServiciaLogger.class.getName() + ".counter")).addAppender(slf4j);

    List<String> ids = new ArrayList<>();
    for (int n = 0; n < 3; n++) {
      ServiciaJobApi job = service.startNewJob(ServiciaOptions.fromJson("{\"input\":{\"n\":" + n + "}}"));
      ServiciaJobInfo info = await(job);
      assertTrue(info.getState().isCompleted());
      assertEquals(Integer.valueOf(n), job.getResult().getInt("in"));
      ids.add(job.getJobId());
    }
    // getJobInfos keeps jobs in start order, and getJobInfos(2) gives only the last two.
    assertEquals(ids, new ArrayList<>(service.getJobInfos().keySet()));
    assertEquals(ids.subList(1, 3), new ArrayList<>(service.getJobInfos(2).keySet()));
    ServiciaJobApi first = service.getJobById(ids.get(0));
    assertEquals(Integer.valueOf(0), first.getJobInfo().getOptions().getInput().getInt("n"));
    // getLog(2) returns the last two lines; the full log prefixes each line with its level and
    // joins the lines with CRLF.
    assertEquals(List.of("INFO line 2", "INFO line 3"), first.getLog(2));
    assertEquals("INFO line 1\r\nINFO line 2\r\nINFO line 3", first.getFullLog());
    // Looking up an unknown id gives null rather than an exception.
    assertNull(service.getJobById("unknown"));
    assertTrue(slf4j.list.stream().anyMatch(e -> e.getFormattedMessage().equals("[" + ids.get(2) + "] line 3")));

    // The function loops until a stop is requested, marks itself stopped and then still returns a
    // result 50 ms later.
    ServiciaApi endless = Pub.localServicia("endless", (ServiciaDef.ServiceFn & Serializable) ctxt -> {
      while (!ctxt.isStopRequested()) {
        Thread.sleep(5);
      }
      ctxt.markAsStopped();
      Thread.sleep(50);
      return DataContainer.withData("stopped", true);
    });
    ServiciaJobApi job = endless.startNewJob(ServiciaOptions.create());
    // The stop is requested right after the start; the loop sees it on its next 5 ms check.
    job.stop();
    ServiciaJobInfo stopped = await(job);
    assertTrue(stopped.getState().isStopped());
    // the final state shows together with the final result
    assertEquals(Boolean.TRUE, stopped.getResult().getBoolean("stopped"));
  }

  @Test
  public void aThrowingFunctionEndsFailedWithItsMessage() throws Exception {
    ServiciaApi service = Pub.localServicia("thrower", (ServiciaDef.ServiceFn & Serializable) ctxt -> {
      // Progress 1 of 4 is recorded before the throw and is still 0.25 in the failed job's info.
      ctxt.setProgress(1, 4);
      throw new IllegalStateException("boom");
    });
    ServiciaJobApi job = service.startNewJob(ServiciaOptions.create());
    ServiciaJobInfo info = await(job);
    assertTrue(info.getState().isFailed());
    assertTrue(job.getErrorMsg(), job.getErrorMsg().contains("boom"));
    assertEquals(0.25, info.getProgress(), 0);
    // The failure is logged as an ERROR line naming the exception class and its message.
    assertTrue(info.getFullLog(), info.getFullLog().startsWith("ERROR Exception: java.lang.IllegalStateException: boom"));
    assertTrue(info.getEndDate().compareTo(info.getStartDate()) >= 0);
  }

  @Test
  public void createdJobsWaitUntilCalledAndGetTheirVersionsContext() throws Exception {
    // The function returns the context's job id, version and manpage info, so the test can see
    // what context the job received.
    ServiciaDef.ServiceFn fn = (ServiciaDef.ServiceFn & Serializable) ctxt ->
        DataContainer.withData("id", ctxt.getJobId(), "version", ctxt.getVersion(), "manpage", ctxt.getManpage().info());
    ServiciaApi service = Pub.localServicia("versioned", "2.1", fn);

    // A created job is already listed by the service but stays WAITING until call() runs it and
    // returns its result.
    RunnableServiciaJobApi job = service.createNewJob(ServiciaOptions.create().setVersion("2.1"));
    assertTrue(job.getState().isWaiting());
    assertTrue(service.getJobInfos().containsKey(job.getJobId()));
    DataContainer result = job.call();
    assertTrue(job.getState().isCompleted());
    assertEquals(job.getJobId(), result.getString("id"));
    assertEquals("2.1", result.getString("version"));
    assertEquals("Service: versioned. Version: 2.1", result.getString("manpage"));
    // Without a requested version, the job gets the service's only version, 2.1.
    assertEquals("2.1", service.createNewJob(ServiciaOptions.create()).call().getString("version"));

    try {
      // Asking for 3.0, which the service does not have, throws UnknownVersionException.
      service.startNewJob(ServiciaOptions.create().setVersion("3.0"));
      fail();
    } catch (UnknownVersionException expected) {
    }
    // version none of the service matches any asked version
    assertEquals("none", Pub.localServicia("any", fn).createNewJob(ServiciaOptions.create().setVersion("1.0")).call().getString("version"));
  }

  @Test
  public void containerHoldsServicesWithTheirVersionsAndManpages() {
    ServiciaContainer pool = new DefaultServiciaContainer()
        .addService(ServiciaEchoBot.SERVICE)
        .addService(FolderCopyService.SERVICE);
    assertSame(FolderCopyService.SERVICE, pool.getServiceByName(FolderCopyService.NAME));
    assertEquals(List.of("1.0.0"), pool.getAvailableVersionsForService(FolderCopyService.NAME));
    assertEquals(List.of("none"), pool.getAvailableVersionsForService(ServiciaEchoBot.NAME));
    Map<String, ServiciaDef.Manpage> manpages = pool.getManpagesForService(FolderCopyService.NAME);
    assertEquals("Service for copying folders within the filesystem", manpages.get("1.0.0").info());
    // The echo bot's manpage is stored under version "none" and equals ServiciaEchoBot.help().
    assertEquals(ServiciaEchoBot.help(), pool.getManpagesForService(ServiciaEchoBot.NAME).get("none"));

    // After removal, the name lookup returns null while the versions and manpages come back empty.
    pool.removeService(ServiciaEchoBot.NAME);
    assertEquals(List.of(FolderCopyService.SERVICE), pool.getServices());
    assertNull(pool.getServiceByName(ServiciaEchoBot.NAME));
    assertTrue(pool.getAvailableVersionsForService(ServiciaEchoBot.NAME).isEmpty());
    assertTrue(pool.getManpagesForService(ServiciaEchoBot.NAME).isEmpty());
  }
}
