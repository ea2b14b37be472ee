/*
 * Pairs a list of CalEventSyncInfo entries with a sync token; toString reports the token but only
 * the size of the list.
 */
package de.dfki.commons.cal.data;

import java.util.Collections;
import java.util.List;

public class EventsToSyncResult {
  /**
   * The constructor always overwrites this empty default, so the field holds whatever list is
   * passed, null included.
   */
  private List<CalEventSyncInfo> eventsToSync = Collections.emptyList();
  private String syncToken;
  
  public EventsToSyncResult(List<CalEventSyncInfo> eventsToSync, String syncToken) {
    this.eventsToSync = eventsToSync;
    this.syncToken = syncToken;
  }

  @Override
  public String toString() {
    String s = "EventsToSyncResult:\n";
    s += "  syncToken: " + syncToken + "\n";
    s += "  eventsToSync: " + (eventsToSync.size()) + " events\n";
    return s;
  }

  public List<CalEventSyncInfo> getEventsToSync() {
    return eventsToSync;
  }
  
  public void setEventsToSync(List<CalEventSyncInfo> eventsToSync) {
    this.eventsToSync = eventsToSync;
  }

  public String getSyncToken() {
    return syncToken;
  }
  
  public void setSyncToken(String syncToken) {
    this.syncToken = syncToken;
  }
}
