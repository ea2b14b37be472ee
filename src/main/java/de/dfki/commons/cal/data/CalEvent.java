package de.dfki.commons.cal.data;

import de.dfki.commons.cal.ical.ICalComponent;
import de.dfki.commons.cal.ical.ICalObject;
import de.dfki.commons.string.StringUtil;

/**
 * Wraps one calendar event as raw iCalendar text plus its href and etag, and keeps a parsed copy
 * of that text beside it.
 */
public class CalEvent {
  private String href;
  private String etag;
  private String ical;
  
  private String icalUid;
  private ICalComponent icalEvent;
  private ICalObject icalObject;

  /**
   * Parses the text right away, so the uid and event getters work at once.
   */
  public CalEvent(String href, String etag, String ical) {
    setHref(href);
    this.etag = etag;
    setICal(ical);
  }

  /**
   * creates a new event with the given uid in the given calendar caldav url path.
   */
  public CalEvent(String calendarCaldavUrl, String newUid) {
    // The href is built from the new uid, so the URL path and UID always match for events made
    // this way.
    setHref(createHref(calendarCaldavUrl, newUid));
    this.etag = null;
    
    this.icalEvent = ICalComponent
        .newEvent()
        .setUid(newUid);
    // The event becomes the only component of a fresh VCALENDAR.
    this.icalObject = new ICalObject(
        ICalComponent.newCalendar()
        .addComponent(icalEvent));
    updateIcal();
  }
  
  /**
   * creates a new href from the given calendar caldav url and uid for this event.
   */
  public static String createHref(String calendarCaldavUrl, String uid) {
    String href = calendarCaldavUrl;
    if (!calendarCaldavUrl.endsWith("/"))
      href = href + "/";
    href = href + uid;
    return href;
  }
  
  @Override
  public String toString() {
    String s = "CalEvent:\n";
    s += "  href: " + href + "\n";
    s += "  etag: " + etag + "\n";
    if (icalUid != null)
      s += "  uid : " + icalUid + "\n";
    s += "  ical:\n"+StringUtil.indent("    ", ical, true)+"\n";
    return s;
  }

  /**
   * Must be called after changing the parsed event or calendar in place, or the text and uid no
   * longer match them.
   */
  public void updateIcal() {
    this.ical = icalObject.toICal();
    this.icalUid = icalEvent.getUid();
  }

  /**
   * The event should be the one inside the given calendar, because the text comes from the
   * calendar and the uid from the event.
   */
  public void setICal(ICalComponent icalEvent, ICalObject icalObject) {
    this.icalEvent = icalEvent;
    this.icalObject = icalObject;
    
    updateIcal();
  }
  
  /**
   * Null or empty text is stored, but the parsed fields keep what they held before. Otherwise only
   * the first VEVENT is used; text that fails to parse or has no VEVENT leaves them null.
   */
  public void setICal(String ical) {
    this.ical = ical;
    if (ical != null && !ical.isEmpty()) {
      try {
        this.icalObject = ICalObject.parse(ical);
        this.icalEvent = icalObject.getCalendar().getEvent();
        this.icalUid = this.icalEvent.getUid();
      } catch (Exception e) {
        e.printStackTrace();
        this.icalObject = null;
        this.icalEvent = null;
        this.icalUid = null;
      }
    } 
  }
  
  public String getICal() {
    return ical;
  }

  public String getEtag() {
    return etag;
  }  

  public void setEtag(String etag) {
    this.etag = etag;
  }

  public String getHref() {
    return href;
  }
  
  public void setHref(String href) {
    this.href = href;
  }

  public String getIcalUid() {
    return icalUid;
  }
  
  public ICalComponent getIcalEvent() {
    return icalEvent;
  }
  
  public ICalObject getIcalObject() {
    return icalObject;
  }
}
