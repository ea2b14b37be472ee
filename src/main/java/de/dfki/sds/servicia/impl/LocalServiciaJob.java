package de.dfki.sds.servicia.impl;

import de.dfki.commons.error.ErrorUtil;
import de.dfki.sds.servicia.api.DataContainer;
import de.dfki.sds.servicia.api.JobContext;
import de.dfki.sds.servicia.api.JobState;
import de.dfki.sds.servicia.api.RunnableServiciaJobApi;
import de.dfki.sds.servicia.api.ServiciaDef;
import de.dfki.sds.servicia.api.ServiciaJobInfo;
import de.dfki.sds.servicia.api.ServiciaLogger;
import de.dfki.sds.servicia.api.ServiciaOptions;
import de.dfki.sds.servicia.waiter.ServiciaDefaultWaiter;
import de.dfki.sds.servicia.waiter.ServiciaJobWaiter;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kong.unirest.json.JSONObject;

/**
 * A job of a local service; it is also the context handed to the service function. The job's
 * info is changed and read under the job's lock, and readers get copies of it.
 */
public class LocalServiciaJob implements RunnableServiciaJobApi, JobContext {

  /**
   * Fixed width, so dates sort as text.
   */
  private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

  private final ServiciaDef.VersionedFn versionedFn;
  private final ServiciaOptions options;
  private final LocalJobInfo info;
  private final ServiciaLogger logger;
  private JobState endState;

  public LocalServiciaJob(String jobId, String serviceName, ServiciaDef.VersionedFn versionedFn, ServiciaOptions options) {
    this.versionedFn = versionedFn;
    this.options = options;
    this.info = new LocalJobInfo(new JSONObject());
    info.setJobId(jobId);
    info.setOptions(options);
    info.setState(JobState.PENDING);
    this.logger = new LocalServiciaLogger(this, serviceName);
  }

  protected static String now() {
    return ZonedDateTime.now().format(DATE_FORMAT);
  }

  /**
   * Runs the function and yields its result. The job then ends in the finished state the function
   * set (FAILED, CANCELLED), else COMPLETED if it is still RUNNING. An exception ends the job
   * FAILED with its message and is thrown on.
   */
  @Override
  public DataContainer call() throws Exception {
    synchronized (this) {
      info.setState(JobState.RUNNING);
      info.setStartDate(now());
    }
    try {
      DataContainer result = versionedFn.serviceFn().doWork(this);
      synchronized (this) {
        if (result != null) {
          info.setResult(result);
        }
        if (endState != null) {
          info.setState(endState);
        } else if (info.getState().isRunning()) {
          info.setState(JobState.COMPLETED);
        }
        info.setEndDate(now());
      }
      return result;
    } catch (Exception e) {
      logger.error(e);
      synchronized (this) {
        info.setErrorMsg(ErrorUtil.toStringShortest(e));
        info.setState(JobState.FAILED);
        info.setEndDate(now());
      }
      throw e;
    }
  }

  @Override
  public String getJobId() {
    return info.getJobId();
  }

  @Override
  public ServiciaOptions getOptions() {
    return options;
  }

  @Override
  public String getVersion() {
    return versionedFn.version();
  }

  @Override
  public ServiciaDef.Manpage getManpage() {
    return versionedFn.manpage();
  }

  @Override
  public ServiciaLogger getLogger() {
    return logger;
  }

  @Override
  public synchronized void setErrorMsg(String msg) {
    info.setErrorMsg(msg);
  }

  /**
   * A finished state shows only once the function has returned, so that waiters never see a
   * finished job without its final result.
   */
  @Override
  public synchronized void setState(JobState state) {
    if (state.isFinished()) {
      endState = state;
    } else {
      info.setState(state);
    }
  }

  @Override
  public synchronized void setProgress(double percentage) {
    info.setProgress(percentage);
  }

  @Override
  public synchronized void setCurrentResult(DataContainer result) {
    info.setResult(result);
  }

  @Override
  public synchronized boolean isStopRequested() {
    return info.isStopRequested();
  }

  @Override
  public void markAsStopped() {
    setState(JobState.CANCELLED);
    logger.logJobStopped();
  }

  /**
   * Only requests the stop; the function decides when to halt.
   */
  @Override
  public synchronized void stop() {
    info.setStopRequested(true);
  }

  protected synchronized void addLog(String line) {
    info.addLog(line);
  }

  @Override
  public synchronized ServiciaJobInfo getJobInfo() {
    return info.copy();
  }

  @Override
  public synchronized String getErrorMsg() {
    return info.getErrorMsg();
  }

  @Override
  public synchronized List<String> getLog(int lastNLines) {
    return new ArrayList<>(info.getLog(lastNLines));
  }

  /**
   * The current result while the job runs, the final one after.
   */
  @Override
  public DataContainer getResult() {
    return getJobInfo().getResult();
  }

  @Override
  public ServiciaJobWaiter getWaiter() {
    return new ServiciaDefaultWaiter(this);
  }

}
