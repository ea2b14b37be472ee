package de.dfki.sds.servicia.waiter;

import de.dfki.sds.servicia.api.ServiciaJobInfo;

/**
 * Follows one job until it is finished (completed, failed or cancelled).
 */
public interface ServiciaJobWaiter {

  /**
   * Blocks, polling the job as the waiter options say, until the job is finished.
   */
  ServiciaJobInfo waitForFinalJobInfo() throws InterruptedException;

  /**
   * Polls the job once.
   */
  boolean isFinished();

  /**
   * The info that showed the job finished, or null while no poll has.
   */
  ServiciaJobInfo getFinalJobInfo();

  /**
   * Polls the job once and gives its info.
   */
  ServiciaJobInfo getCurrentJobInfo();

  void requestStop() throws Exception;

  WaiterOptions getWaiterOptions();

}
