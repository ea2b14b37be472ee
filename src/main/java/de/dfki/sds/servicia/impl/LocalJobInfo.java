package de.dfki.sds.servicia.impl;

import de.dfki.sds.servicia.rest.JsonJobInfo;

import kong.unirest.json.JSONObject;

/**
 * The info of a local job, which also keeps whether a stop was requested.
 */
public class LocalJobInfo extends JsonJobInfo {

  public static final String STOP_REQUESTED = "stopRequested";

  private final JSONObject json;

  public LocalJobInfo(JSONObject json) {
    super(json);
    this.json = json;
  }

  public boolean isStopRequested() {
    return json.optBoolean(STOP_REQUESTED, false);
  }

  public void setStopRequested(boolean stopRequested) {
    json.put(STOP_REQUESTED, stopRequested);
  }

  /**
   * A copy, so later changes of the job do not show in it.
   */
  public LocalJobInfo copy() {
    return new LocalJobInfo(new JSONObject(asJson()));
  }

}
