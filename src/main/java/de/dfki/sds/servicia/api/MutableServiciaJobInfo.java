/*
 * Write side of job info, used to set the id, options, error, log, state, result, progress and
 * start and end timestamps of a job.
 */
package de.dfki.sds.servicia.api;

public interface MutableServiciaJobInfo extends ServiciaJobInfo {
  
  void setJobId(String jobId);
  
  void setOptions(ServiciaOptions option);

  void setErrorMsg(String msg);
  
  void setLog(ServiciaJobLog logMessages);
  void addLog(String logMessage);
  
  void setState(JobState state);
  
  void setResult(DataContainer result);
  
  void setProgress(double progress);
  
  void setStartDate(String timestamp);
  void setEndDate(String timestamp);
  
}
