/*
 * Job lifecycle state held as a plain string, with shared constants for the known states. Every
 * check compares string values, not object identity, so an instance built from "RUNNING" counts as
 * running.
 */
package de.dfki.sds.servicia.api;

public class JobState {
  
  public static final JobState UNKNOWN    = new JobState("UNKNOWN" );
  public static final JobState PENDING    = new JobState("PENDING" );
  public static final JobState RUNNING    = new JobState("RUNNING" );
  public static final JobState COMPLETED  = new JobState("COMPLETED" );
  public static final JobState FAILED     = new JobState("FAILED" );
  public static final JobState CANCELLED  = new JobState("CANCELLED" );
  public static final JobState FEEDBACK_REQUIRED  = new JobState("FEEDBACK_REQUIRED" );
  
  private String state;
  
  /**
   * A null value becomes "UNKNOWN", so the state string is non-null right after construction.
   */
  public JobState(String val) {
    if (val == null) {
      val = UNKNOWN.getValue();
    }
    this.state = val;
  }
  
  @Override
  public String toString() {
    return String.format("JobState [%s]", state);
  }

  public boolean isUnknown() {
    return state.equals(UNKNOWN.getValue());
  }
  
  public boolean isWaiting() {
    return state.equals(PENDING.getValue());
  }
  
  public boolean isRunning() {
    return state.equals(RUNNING.getValue());
  }

  /**
   * Only COMPLETED, FAILED and CANCELLED count as finished; PENDING, RUNNING, UNKNOWN and
   * FEEDBACK_REQUIRED do not.
   */
  public boolean isFinished() {
    return isCompleted() || isFailed() || isStopped();
  }
  
  public boolean isCompleted() {
    return state.equals(COMPLETED.getValue());
  }
  
  public boolean isFailed() {
    return state.equals(FAILED.getValue());
  }
  
  public boolean isStopped() {
    return state.equals(CANCELLED.getValue());
  }
  
  public boolean isFeedbackRequired() {
    // Calls equals on the constant, so a null state set through setValue gives false here instead
    // of an exception.
    return FEEDBACK_REQUIRED.getValue().equals(state);
  }
  
  
  /**
   * A null argument always counts as different; otherwise only the state strings are compared.
   */
  public boolean hasDifferentState(JobState other) {
    if (other == null) return true;
    return !getValue().equals(other.getValue());
  }
  
  public String getValue() {
    return state;
  }
  
  /**
   * Changes the string in place; every is* check reads this value.
   */
  public void setValue(String state) {
    this.state = state;
  }
  
}
