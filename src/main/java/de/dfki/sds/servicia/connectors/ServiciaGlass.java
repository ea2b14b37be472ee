package de.dfki.sds.servicia.connectors;

/**
 * Marks a connector that links services to the outside, e.g. over REST.
 */
public interface ServiciaGlass {

}
