package de.dfki.sds.servicia.rest;

import javax.servlet.Servlet;

/**
 * Signals, that this glass implementation provides direct access to the
 * underlying servlet.
 *
 */
public interface ServletAwareGlass {

    /**
     * Casts the implementation object instance into a servlet object.
     *
     * @return the servlet
     */
    public Servlet getAsServlet();
}
