/*
 * View over registered services by name and their recent jobs, optionally filtered to one service
 * and capped by a limit.
 */
package de.dfki.sds.servicia.api;

import java.util.List;
import java.util.Map;

public interface ServiciaRegistry {

  Map<String, ServiciaApi> getRegisteredServices();

  /**
   * Integer.MAX_VALUE acts as no limit.
   */
  default List<ServiciaJobApi> getRecentJobs() throws Exception {
    return getRecentJobs(Integer.MAX_VALUE);
  }
  
  List<ServiciaJobApi> getRecentJobs(int limit) throws Exception;
  
  List<ServiciaJobApi> getRecentJobsOfService(String serviceName, int limit) throws Exception;

}
