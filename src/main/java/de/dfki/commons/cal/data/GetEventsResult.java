package de.dfki.commons.cal.data;

import java.util.List;

/**
 * The events fetched by one request, in the server's order.
 */
public class GetEventsResult {
  private List<CalEvent> events;

  public GetEventsResult(List<CalEvent> events) {
    this.events = events;
  }

  public List<CalEvent> getEvents() {
    return events;
  }
}
