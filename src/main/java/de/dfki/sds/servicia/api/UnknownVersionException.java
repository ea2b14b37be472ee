/*
 * Unchecked exception for a requested service version that cannot be resolved, with or without a
 * cause.
 */
package de.dfki.sds.servicia.api;

public class UnknownVersionException extends RuntimeException {

  private static final long serialVersionUID = 1639620946409292631L;

  public UnknownVersionException(String message, Throwable cause) {
    super(message, cause);
  }

  public UnknownVersionException(String message) {
    super(message);
  }

}
