package de.dfki.sds.servicia.rest;

import de.dfki.sds.servicia.connectors.ServiciaGlass;

/**
 * Uses rest to connect to external services, and enabling external connections
 * to registered services.
 *
 */
public interface ServiciaRestGlass extends ServiciaGlass, ServletAwareGlass {

}
