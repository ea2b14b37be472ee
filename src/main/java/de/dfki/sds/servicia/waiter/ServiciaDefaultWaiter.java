/*
 * Polls the job until its info shows a finished state and keeps that info as the final one.
 */
package de.dfki.sds.servicia.waiter;

import de.dfki.sds.servicia.api.ServiciaJobApi;
import de.dfki.sds.servicia.api.ServiciaJobInfo;

/**
 * Waits by polling the job's info.
 */
public class ServiciaDefaultWaiter implements ServiciaJobWaiter {

  private final ServiciaJobApi job;
  private final WaiterOptions waiterOptions = new WaiterOptions();
  /**
   * Set by the first poll that sees a finished state and kept from then on.
   */
  private ServiciaJobInfo finalJobInfo;

  public ServiciaDefaultWaiter(ServiciaJobApi job) {
    this.job = job;
  }

  @Override
  public ServiciaJobInfo waitForFinalJobInfo() throws InterruptedException {
    while (!isFinished()) {
      // Each pass polls once through isFinished, then sleeps for the time in the waiter options,
      // which can be changed through getWaiterOptions while waiting.
      Thread.sleep(waiterOptions.getSleepBetweenPolls());
    }
    return finalJobInfo;
  }

  @Override
  public boolean isFinished() {
    getCurrentJobInfo();
    return finalJobInfo != null;
  }

  @Override
  public ServiciaJobInfo getFinalJobInfo() {
    return finalJobInfo;
  }

  @Override
  public ServiciaJobInfo getCurrentJobInfo() {
    ServiciaJobInfo info = job.getJobInfo();
    if (info.getState().isFinished()) {
      finalJobInfo = info;
    }
    return info;
  }

  @Override
  public void requestStop() throws Exception {
    job.stop();
  }

  @Override
  public WaiterOptions getWaiterOptions() {
    return waiterOptions;
  }

}
