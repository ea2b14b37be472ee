/*
 * Marks objects that can give the service definition they were built from.
 */
package de.dfki.sds.servicia.api;

public interface ServiciaDefAware {
  
  ServiciaDef getServiceDef();
  
}
