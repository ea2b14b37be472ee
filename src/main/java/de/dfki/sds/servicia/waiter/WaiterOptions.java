/*
 * Holds the pause, in milliseconds, that a waiter sleeps between polls of its job; it starts at
 * DEFAULT_POLL_SLEEP, one second, and the setter stores any value unchecked.
 */
package de.dfki.sds.servicia.waiter;

import java.time.Duration;

/**
 * How a waiter polls its job.
 */
public class WaiterOptions {

  public static final Duration DEFAULT_POLL_SLEEP = Duration.ofSeconds(1);

  private long sleepBetweenPolls = DEFAULT_POLL_SLEEP.toMillis();

  /**
   * In milliseconds.
   */
  public long getSleepBetweenPolls() {
    return sleepBetweenPolls;
  }

  public void setSleepBetweenPolls(long sleepBetweenPollsMillis) {
    this.sleepBetweenPolls = sleepBetweenPollsMillis;
  }

}
