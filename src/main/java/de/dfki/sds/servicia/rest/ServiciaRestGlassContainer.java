package de.dfki.sds.servicia.rest;

import de.dfki.sds.servicia.api.ServiciaContainer;

/**
 * A servicia container exposing services as http-rest interfaces
 *
 */
public interface ServiciaRestGlassContainer extends ServiciaContainer, ServletAwareGlass {

}
