/*
 * Wraps one CalEventSyncInfo; the no-argument constructor leaves it null until setSync is called.
 */
package de.dfki.commons.cal.data;

public class PutEventResult {
  private CalEventSyncInfo sync;
  
  public PutEventResult() {
  }
  
  public PutEventResult(CalEventSyncInfo sync) {
    setSync(sync);
  }
  
  public CalEventSyncInfo getSync() {
    return sync;
  }
  
  public void setSync(CalEventSyncInfo sync) {
    this.sync = sync;
  }
}
