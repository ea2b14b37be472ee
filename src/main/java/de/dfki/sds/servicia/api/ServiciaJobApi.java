/*
 * Client handle on one job: id, stop, info, error message, log lines, result and a waiter for
 * completion.
 */
package de.dfki.sds.servicia.api;

import de.dfki.sds.servicia.waiter.ServiciaJobWaiter;

import java.util.List;

public interface ServiciaJobApi {
  
  String getJobId();
  
  void stop() throws Exception;
  
  ServiciaJobInfo getJobInfo();
  
  String getErrorMsg() throws Exception;
  
  List<String> getLog(int lastNLines) throws Exception;
  /**
   * Joins every line with the log's CRLF delimiter.
   */
  default String getFullLog() throws Exception {
    return ServiciaJobLog.getLogMessagesAsText(getLog(Integer.MAX_VALUE));
  }
  
  DataContainer getResult() throws Exception;
  
  /**
   * Reads the state from a fresh getJobInfo() call on each invocation.
   */
  default JobState getState() {
    return getJobInfo().getState();
  }
  
  ServiciaJobWaiter getWaiter();
  
}
