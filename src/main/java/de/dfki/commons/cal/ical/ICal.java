package de.dfki.commons.cal.ical;

/**
 * Names of iCalendar components, properties and parameters as they are written in the text.
 * Lookups in ICalComponent ignore case when matching them.
 */
public class ICal {
  public final static String VCALENDAR = "VCALENDAR";
  public final static String VEVENT = "VEVENT";
  public final static String VALARM = "VALARM";
  public final static String VTIMEZONE = "VTIMEZONE";

  // properties
  public final static String VERSION = "VERSION";
  public final static String PRODID = "PRODID";
  public final static String UID = "UID";
  public final static String SUMMARY = "SUMMARY";
  public final static String DESCRIPTION = "DESCRIPTION";
  public final static String CREATED = "CREATED";
  public final static String DTSTAMP = "DTSTAMP";
  public final static String DTSTART = "DTSTART";
  public final static String DTEND = "DTEND";
  public final static String DURATION = "DURATION";
  public final static String TZID = "TZID"; // param for DTSTART/DTEND
  public final static String VALUE = "VALUE"; // param for DTSTART/DTEND
  public final static String DATE = "DATE"; // value for param for DTSTART/DTEND
  /**
   * The other value for the VALUE parameter. setDateWholeDay writes DATE, and setDate writes no
   * VALUE parameter at all.
   */
  public final static String DATE_TIME = "DATE-TIME";
  public final static String LOCATION = "LOCATION";

  public final static String ORGANIZER = "ORGANIZER";
  public final static String ATTENDEE = "ATTENDEE";
  public final static String CN = "CN"; // param for ORGANIZER/ATTENDEE
  public final static String CUTYPE = "CUTYPE"; // param for ATTENDEE
  public final static String PARTSTAT = "PARTSTAT"; // param for ATTENDEE
  public final static String ROLE = "ROLE"; // param for ATTENDEE
  public final static String RSVP = "RSVP"; // param for ATTENDEE
  public final static String SCHEDULE_STATUS = "SCHEDULE-STATUS"; // property for ATTENDEE

  public final static String ACTION = "ACTION";
  public final static String TRIGGER = "TRIGGER";
  public final static String RELATED = "RELATED"; // param for TRIGGER

  // VTIMEZONE
  public final static String DAYLIGHT = "DAYLIGHT";
  /**
   * DAYLIGHT and STANDARD are subcomponents of VTIMEZONE; ICalComponent.create makes both into
   * ICalTimezonePart.
   */
  public final static String STANDARD = "STANDARD";
  public final static String TZOFFSETFROM = "TZOFFSETFROM";
  public final static String TZOFFSETTO = "TZOFFSETTO";
  public final static String TZNAME = "TZNAME";
  public final static String RRULE = "RRULE";

  /**
   * All categories share one property value and are not split into separate properties.
   */
  public final static String CATEGORIES = "CATEGORIES"; // comma separated categories
  public final static String ATTACH = "ATTACH"; // url to file as attachment
  public final static String URL = "URL"; // url as content
  public final static String URI = "URI";

}
