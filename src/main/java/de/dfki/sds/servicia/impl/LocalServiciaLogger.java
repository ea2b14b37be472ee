package de.dfki.sds.servicia.impl;

import de.dfki.sds.servicia.api.ServiciaLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;
import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

/**
 * Writes each line to the job's log, as "LEVEL message", and to the SLF4J logger named after the
 * service; "{}" placeholders are filled in as SLF4J does.
 */
public class LocalServiciaLogger implements ServiciaLogger {

  private final LocalServiciaJob job;
  private final Logger slf4j;

  public LocalServiciaLogger(LocalServiciaJob job, String serviceName) {
    this.job = job;
    this.slf4j = LoggerFactory.getLogger(LocalServiciaLogger.class.getName() + "." + serviceName);
  }

  /**
   * A throwable as last argument is logged with its stack trace to SLF4J and as text to the job.
   */
  protected void log(Level level, String msg, Object... args) {
    FormattingTuple formatted = MessageFormatter.arrayFormat(msg, args);
    Throwable t = formatted.getThrowable();
    job.addLog(level + " " + formatted.getMessage() + (t == null ? "" : " " + t));
    slf4j.atLevel(level).setCause(t).log("[{}] {}", job.getJobId(), formatted.getMessage());
  }

  @Override
  public void info(String msg, Object... args) {
    log(Level.INFO, msg, args);
  }

  @Override
  public void debug(String msg, Object... args) {
    log(Level.DEBUG, msg, args);
  }

  @Override
  public void trace(String msg, Object... args) {
    log(Level.TRACE, msg, args);
  }

  @Override
  public void warn(String msg, Object... args) {
    log(Level.WARN, msg, args);
  }

  @Override
  public void error(String msg, Object... args) {
    log(Level.ERROR, msg, args);
  }

  @Override
  public void error(Throwable t) {
    log(Level.ERROR, "Exception:", t);
  }

  @Override
  public void logJobStopped() {
    info("Job stopped");
  }

  @Override
  public void logJobFinished() {
    info("Job finished");
  }

}
