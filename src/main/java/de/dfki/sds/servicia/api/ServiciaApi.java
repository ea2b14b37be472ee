/*
 * One named service that creates jobs, either only created or also started, from options and looks
 * up jobs by id or lists their infos.
 */
package de.dfki.sds.servicia.api;

import java.util.Map;

public interface ServiciaApi {
  
  String getName();

  RunnableServiciaJobApi createNewJob(ServiciaOptions options) throws Exception;
  
  ServiciaJobApi startNewJob(ServiciaOptions options) throws Exception;
  
  Map<String,ServiciaJobInfo> getJobInfos(int limit) throws Exception;
  /**
   * Integer.MAX_VALUE acts as no limit.
   */
  default Map<String,ServiciaJobInfo> getJobInfos() throws Exception {
    return getJobInfos(Integer.MAX_VALUE);
  }
  
  ServiciaJobApi getJobById(String jobId) throws Exception;
  
}
