/*
 * Handle given to a running service function for reading its options and reporting state,
 * progress, errors, partial results and logs, and for polling whether it should stop.
 */
package de.dfki.sds.servicia.api;

public interface JobContext {

  String getJobId();
  
  ServiciaOptions getOptions();

  void setErrorMsg(String msg);

  void setState(JobState state);

  void setProgress(double percentage);
  /**
   * Passes the quotient on, e.g. (3, 4) gives 0.75; a zero denominator yields Infinity or NaN from
   * double division rather than an exception.
   */
  default void setProgress(double numerator, double denominator) {
    setProgress(numerator / denominator);
  }
  
  
  boolean isStopRequested();
  void markAsStopped();

  void setCurrentResult(DataContainer result);

  ServiciaLogger getLogger();

  String getVersion();

  ServiciaDef.Manpage getManpage();

  
}
