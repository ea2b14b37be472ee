/*
 * Registry of services by name, with lookups for each service's available versions and manual
 * pages keyed by version.
 */
package de.dfki.sds.servicia.api;

import java.util.List;
import java.util.Map;

public interface ServiciaContainer {

  ServiciaContainer addService(ServiciaApi service);
  void removeService(String name);
  List<ServiciaApi> getServices();
  ServiciaApi getServiceByName(String name);
  
  List<String> getAvailableVersionsForService(String serviceName);
  Map<String, ServiciaDef.Manpage> getManpagesForService(String serviceName);
  
}
