/*
 * Gives read access to one job's id, options, state, progress, result, error text, log and start
 * and end times, and renders the record as JSON.
 */
package de.dfki.sds.servicia.api;

import java.util.List;

/**
 * Read-only view of a job; MutableServiciaJobInfo adds the setters.
 */
public interface ServiciaJobInfo {
  
  String getJobId();
  
  ServiciaOptions getOptions();
  
  String getErrorMsg();
  
  List<String> getLog(int lastNLines);
  String getFullLog();
  
  JobState getState();
  
  DataContainer getResult();

  double getProgress();

  String getStartDate();
  String getEndDate();
  
  String asJson();

  String asPrettyJson();
  
}
