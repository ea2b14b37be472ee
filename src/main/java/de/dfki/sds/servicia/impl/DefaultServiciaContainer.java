package de.dfki.sds.servicia.impl;

import de.dfki.sds.servicia.api.ServiciaApi;
import de.dfki.sds.servicia.api.ServiciaContainer;
import de.dfki.sds.servicia.api.ServiciaDef;
import de.dfki.sds.servicia.api.ServiciaDefAware;
import de.dfki.sds.servicia.api.VersionAware;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Services by name, in the order they were added; adding a service under a taken name replaces the
 * earlier one. Versions and manpages are known only for services that describe themselves
 * (VersionAware, ServiciaDefAware), for others the lists are empty.
 */
public class DefaultServiciaContainer implements ServiciaContainer {

  private final Map<String, ServiciaApi> services = new LinkedHashMap<>();

  @Override
  public ServiciaContainer addService(ServiciaApi service) {
    services.put(service.getName(), service);
    return this;
  }

  @Override
  public void removeService(String name) {
    services.remove(name);
  }

  @Override
  public List<ServiciaApi> getServices() {
    return new ArrayList<>(services.values());
  }

  @Override
  public ServiciaApi getServiceByName(String name) {
    return services.get(name);
  }

  @Override
  public List<String> getAvailableVersionsForService(String serviceName) {
    ServiciaApi service = getServiceByName(serviceName);
    if (service instanceof VersionAware versionAware) {
      return versionAware.getAvailableVersions();
    }
    return Collections.emptyList();
  }

  /**
   * Maps each version of the service to its manpage.
   */
  @Override
  public Map<String, ServiciaDef.Manpage> getManpagesForService(String serviceName) {
    Map<String, ServiciaDef.Manpage> manpages = new LinkedHashMap<>();
    if (getServiceByName(serviceName) instanceof ServiciaDefAware defAware) {
      defAware.getServiceDef().getVersionedFunctions().forEach(vf -> manpages.put(vf.version(), vf.manpage()));
    }
    return manpages;
  }

}
