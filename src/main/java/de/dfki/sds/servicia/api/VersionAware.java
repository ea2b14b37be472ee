/*
 * Marks objects that can list the version strings they offer.
 */
package de.dfki.sds.servicia.api;

import java.util.List;

public interface VersionAware {

  public List<String> getAvailableVersions();
  
}
