/*
 * Logging interface for service jobs, with formatted messages per level and events for stopped and
 * finished jobs.
 */
package de.dfki.sds.servicia.api;

import org.slf4j.Logger;

public interface ServiciaLogger {

  
  
  /**
   * Every level reports enabled unless an implementation overrides it.
   */
  default boolean isTraceEnabled() { return true; }
  default boolean isDebugEnabled() { return true; }
  default boolean isWarnEnabled() { return true; }
  default boolean isInfoEnabled() { return true; }
  default boolean isErrorEnabled() { return true; }
  
  void info(String msg, Object... args);
  
  
  void debug(String msg, Object... args);
  
  void trace(String msg, Object... args);

  void warn(String msg, Object... args);

  void error(String msg, Object... args);

  void error(Throwable t);

  /**
   * Throws UnsupportedOperationException unless an implementation supplies a real SLF4J logger.
   */
  default Logger asSlf4j() {
    throw new UnsupportedOperationException();
  }
    
  
  public void logJobStopped();
  public void logJobFinished();

}
