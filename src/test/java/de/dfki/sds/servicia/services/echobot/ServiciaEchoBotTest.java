/*
 * Runs the echo bot in-process in its help, monkey_island and std modes. The options helper builds
 * options through EchoBotClient.createOptions, where -1 for a time leaves it unset, and start
 * kickstarts a job with 10 ms polling. The std tests watch a job while it runs, let it complete,
 * and stop it either through the config or through an outside request.
 */
package de.dfki.sds.servicia.services.echobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.dfki.sds.servicia.api.DataContainer;
import de.dfki.sds.servicia.api.MutableServiciaOptions;
import de.dfki.sds.servicia.api.ServiciaJobInfo;
import de.dfki.sds.servicia.api.ServiciaOptions;
import de.dfki.sds.servicia.pub.Pub;
import de.dfki.sds.servicia.services.echobot.ServiciaEchoBot.CONFIG;
import de.dfki.sds.servicia.waiter.ServiciaJobWaiter;

import org.junit.Test;

public class ServiciaEchoBotTest {

  static ServiciaOptions options(String mode, String query, long jobTimeMs, long stopAfterMs) throws Exception {
    // The cast is needed so the query can be added under input.
    MutableServiciaOptions options = (MutableServiciaOptions) EchoBotClient.createOptions(mode, null, null, jobTimeMs, stopAfterMs);
    // The query is left out when null, so answer(null) can check the hint the bot gives without
    // one.
    if (query != null) {
      options.input().put(CONFIG.MONKEY_ISLAND.QUERY, query);
    }
    return options;
  }

  static ServiciaJobWaiter start(ServiciaOptions options) throws Exception {
    ServiciaJobWaiter waiter = Pub.kickstart(ServiciaEchoBot.SERVICE, options);
    waiter.getWaiterOptions().setSleepBetweenPolls(10);
    return waiter;
  }

  static String answer(String query) throws Exception {
    DataContainer result = start(options("monkey_island", query, -1, -1)).waitForFinalJobInfo().getResult();
    // Without a query the result carries a "hint" entry instead of an answer.
    return query == null ? result.getString("hint") : result.getString(CONFIG.MONKEY_ISLAND.ANSWER);
  }

  @Test
  public void helpGivesTheManpage() throws Exception {
    DataContainer result = Pub.getJobResult(ServiciaEchoBot.SERVICE, options("help", null, -1, -1));
    // The help job's result must equal the static manpage, compared as plain maps.
    assertEquals(ServiciaEchoBot.help().asContainer().asMap(), result.asMap());
  }

  @Test
  public void monkeyIslandAnswersQueriesAndHintsWithoutOne() throws Exception {
    assertTrue(answer("Woof").contains("WOOF? Aruff roof!"));
    assertTrue(answer("LeChuck").contains("Governor Marley!"));
    assertTrue(answer("Elaine").contains("My name's Guybrush Threepwood."));
    assertEquals("Try input.query = 'Woof' or 'LeChuck'", answer(null));
  }

  @Test
  public void stdRunsForTheJobTimeWithProgressAndCurrentResult() throws Exception {
    ServiciaJobWaiter waiter = start(options("std", null, 600, -1));
    ServiciaJobInfo running = waiter.getCurrentJobInfo();
    // Polls until the result gains a "running" entry, which shows the job has published an interim
    // result while still running.
    while (running.getResult().getString("running") == null) {
      Thread.sleep(10);
      running = waiter.getCurrentJobInfo();
    }
    assertTrue(running.getState().isRunning());
    // For a 600 ms job seen mid-run, progress must lie strictly between 0 and 1.
    assertTrue(running.getProgress() > 0 && running.getProgress() < 1);
    ServiciaJobInfo done = waiter.waitForFinalJobInfo();
    assertTrue(done.getState().isCompleted());
    assertTrue(done.getFullLog().contains("INFO Job finished"));
  }

  @Test
  public void stdStopsWhenConfiguredOrRequested() throws Exception {
    // A 200 ms stop time ends the 10 second job early, and the log names the config as the reason.
    ServiciaJobInfo configured = start(options("std", null, 10000, 200)).waitForFinalJobInfo();
    assertTrue(configured.getState().isStopped());
    assertTrue(configured.getFullLog().contains("Requested in config."));
    // -1 as job time runs until the stop
    assertTrue(start(options("std", null, -1, 200)).waitForFinalJobInfo().getState().isStopped());

    ServiciaJobWaiter waiter = start(options("std", null, 10000, -1));
    Thread.sleep(200);
    waiter.requestStop();
    ServiciaJobInfo requested = waiter.waitForFinalJobInfo();
    assertTrue(requested.getState().isStopped());
    assertTrue(requested.getFullLog().contains("Requested externally."));
    assertTrue(requested.getProgress() < 0.5);
  }
}
