/*
 * Models one iCalendar component as a name with ordered lists of properties and child components,
 * so a VCALENDAR holding events, alarms and timezones forms a tree. parse builds that tree from an
 * ICalStream, recursing once per BEGIN/END pair, and toICal writes it back. Typed getters and
 * setters sit on generic lookups that match names case-insensitively; setters remove every
 * same-named entry before adding, and most mutators return this for chaining. equals compares
 * whole trees through the nested Collator.
 */
package de.dfki.commons.cal.ical;

import de.dfki.commons.diff.Diff;
import de.dfki.commons.stream.Streams;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.LinkedList;
import java.util.List;

public class ICalComponent {
  private String name;
  /**
   * Both lists keep insertion order, which toICal follows; the remove methods reassign these
   * fields to the result of Streams.filter rather than removing in place.
   */
  private List<ICalProperty> properties = new LinkedList<>();
  private List<ICalComponent> components = new LinkedList<>();
  
  protected ICalComponent(String name) {
    this.name = name;
  }

  // general
  public static ICalComponent create(String name) {
    // Names match case-insensitively, so BEGIN:valarm still yields an ICalAlarm; any other name,
    // VEVENT and VCALENDAR included, gets a plain ICalComponent carrying the name as given.
    if (name.equalsIgnoreCase(ICal.VALARM)) return new ICalAlarm();
    else if (name.equalsIgnoreCase(ICal.VTIMEZONE)) return new ICalTimezone();
    else if (name.equalsIgnoreCase(ICal.DAYLIGHT)) return new ICalTimezonePart(name);
    else if (name.equalsIgnoreCase(ICal.STANDARD)) return new ICalTimezonePart(name);
    else return new ICalComponent(name);
  }

  // easy creates
  public static ICalComponent newCalendar() {
    return create(ICal.VCALENDAR);
  }

  public static ICalComponent newEvent() {
    return create(ICal.VEVENT);
  }

  public static ICalAlarm newAlarm() {
    // The cast holds because create maps VALARM to ICalAlarm.
    return (ICalAlarm)create(ICal.VALARM);
  }

  public static ICalTimezone newTimezone() {
    return (ICalTimezone)create(ICal.VTIMEZONE);
  }
  
  public static ICalTimezonePart newTimezonePart(String name) {
    return new ICalTimezonePart(name);
  }

  // parsing
  public static ICalComponent parse(ICalStream ics) throws Exception {
    // Consumes the BEGIN: line at the stream's current position; the text after the colon names
    // the component and picks its class through create.
    String beginLine = ics.nextLine();
    expectStartsWith(beginLine, "BEGIN:");
    String name = beginLine.substring("BEGIN:".length());
    
    ICalComponent newComp = create(name);
    while (true) {
      // Only peeks, so a nested BEGIN line is left for the recursive parse and a property line for
      // ICalProperty.parse, each of which consumes its own lines.
      String nextLine = ics.lookAtNextLine();
      if (nextLine.startsWith("END:")) {
        nextLine = ics.nextLine();
        // The END name must equal the BEGIN name exactly, case included, so BEGIN:VEVENT followed
        // by END:VCALENDAR throws.
        expect(nextLine, "END:"+name);
        return newComp;
      } else if (nextLine.startsWith("BEGIN:")) {
        ICalComponent subComp = parse(ics);
        newComp.addComponent(subComp);
      } else if (ICalProperty.isPropertyLine(nextLine)) {
        ICalProperty prop = ICalProperty.parse(ics);
        newComp.addProperty(prop);
      } else {
        // A line that is neither a component marker nor a property line aborts the whole parse,
        // nested levels included.
        throw new Exception("unknown syntax (no comp, no prop) in " + nextLine);
      }
    }
  }

  protected static void expect(String line, String str) throws Exception {
    if (!line.equals(str))
      throw new Exception("expected '" + str + "' but got " + line);
  }

  protected static void expectStartsWith(String line, String str) throws Exception {
    if (!line.startsWith(str))
      throw new Exception("expected starting with '" + str + "' but got " + line);
  }
  
  @Override
  public String toString() {
    return toICal();
  }
  
  public String toICal() {
    // Properties are always written before child components, whatever order they were parsed in,
    // and each line ends with a single \n.
    String s = "BEGIN:"+name+"\n";
    for (ICalProperty prop: properties)
      s += prop.toICal()+"\n";
    for (ICalComponent comp: components)
      s += comp.toICal();
    s += "END:"+name+"\n";
    return s;
  }
  
  public String getName() {
    return name;
  }
  
  public void setName(String name) {
    this.name = name;
  }
  
  public ICalComponent removeAllProperties(String propName) {
    // Case-insensitive, so removing "uid" also drops a UID property.
    properties = Streams.filter(properties, p -> !p.getName().equalsIgnoreCase(propName));
    return this;
  }
  
  public ICalComponent addProperty(ICalProperty prop) {
    properties.add(prop);
    return this;
  }
  
  public ICalComponent addProperty(String propName, String literal) {
    return addProperty(ICalProperty.create(propName, literal));
  }
  
  public ICalComponent setProperty(String propName, String literal) {
    // Every property of that name is replaced by one new entry appended at the end, so its
    // position in the output moves.
    removeAllProperties(propName);
    return addProperty(ICalProperty.create(propName, literal));
  }
  
  public ICalProperty getProperty(String propName) {
    // First match in list order, found by Streams.pick as in getComponent, whose contract gives
    // null when none exists.
    return Streams.pick(properties, p -> p.getName().equalsIgnoreCase(propName));
  }
  
  public List<ICalProperty> getProperties(String propName) {
    return Streams.filter(properties, p -> p.getName().equalsIgnoreCase(propName));
  }
  
  public List<ICalProperty> getProperties() {
    return properties;
  }

  public void setProperties(List<ICalProperty> properties) {
    // Stores the given list itself; addProperty later adds to it, so it must be mutable.
    this.properties = properties;
  }
  
  public String getPropertyLiteral(String propName) {
    ICalProperty prop = getProperty(propName);
    // Returns null for a missing property instead of throwing, and every typed getter built on it
    // does the same.
    return prop != null ? prop.getLiteral() : null;
  }
  
  public ICalComponent setVersion(String literal) {
    return setProperty(ICal.VERSION, literal);
  }
  
  public String getVersion() {
    return getPropertyLiteral(ICal.VERSION);
  }
  
  public ICalComponent setProdId(String literal) {
    return setProperty(ICal.PRODID, literal);
  }
  
  public String getProdId() {
    return getPropertyLiteral(ICal.PRODID);
  }
  
  public ICalComponent setUid(String literal) {
    return setProperty(ICal.UID, literal);
  }
  
  public String getUid() {
    return getPropertyLiteral(ICal.UID);
  }
  
  public ICalComponent setSummary(String literal) {
    return setProperty(ICal.SUMMARY, literal);
  }
  
  public String getSummary() {
    return getPropertyLiteral(ICal.SUMMARY);
  }
  
  public String getDescription() {
    return getPropertyLiteral(ICal.DESCRIPTION);
  }
  
  public ICalComponent setDescription(String literal) {
    return setProperty(ICal.DESCRIPTION, literal);
  }

  /**
   * setzt das property dt mit einem LOCAL DATE WITHOUT ZONE.
   *
   *  "dtstart" (or other DATE_TIME objects) can be given in three different ways:
   *
   *  Form 1: DATE WITH LOCAL TIME
   *     dtstart:19980118T230000
   *
   *  Form 2: DATE WITH UTC TIME
   *     dtstart:19980119T070000Z
   * 
   *  Form 3: DATE WITH LOCAL TIME AND TIME ZONE REFERENCE
   *     dtstart;TZID=US-Eastern:19980119T020000
   */ 
  public ICalComponent setDateAsLocalWithoutZone(String propName, ZonedDateTime date) {
    return setProperty(propName, ICalDateUtil.toLocalFloating(date));
  }
  
  public ICalComponent setDateAsUTC(String propName, ZonedDateTime date) {
    return setProperty(propName, ICalDateUtil.toUTC(date));
  }
  
  public ICalComponent setDate(String propName, ZonedDateTime date) {
    // Writes form 3: the floating local time plus a TZID param set to the zone id, e.g.
    // Europe/Berlin, which getDate reads back through ZoneId.of.
    removeAllProperties(propName);
    
    ICalProperty prop = ICalProperty.create(propName, ICalDateUtil.toLocalFloating(date))
        .setParam(ICal.TZID, date.getZone().getId());
    
    return addProperty(prop);
  }  
  
  public ICalComponent setDateWholeDay(String propName, LocalDate date) {
    removeAllProperties(propName);
    String icalDateString = ICalDateUtil.toLocalWholeDay(date);
    ICalDate prop = ICalDate.newDateWholeDay(propName, icalDateString);
    prop.setValue(ICal.DATE);
    return addProperty(prop);
  }

  /**
   * A trailing Z means UTC and wins over any TZID param; otherwise TZID names the zone for the
   * floating text. With neither, a value without T is read as a whole day at midnight UTC and
   * anything else throws; an absent property gives null.
   */
  public ZonedDateTime getDate(String propName) throws Exception {
    ICalProperty prop = getProperty(propName);
    if (prop == null) return null;
    String dateString = prop.getLiteral();
    if (dateString.endsWith("Z")) {
      return ICalDateUtil.fromUTC(dateString, ICalDateUtil.ZONE_UTC);
    } else {
      String zoneId = prop.getParam(ICal.TZID);
      if (zoneId == null) {
        if (!dateString.contains("T"))
          return ICalDateUtil.fromLocalWholeDay(dateString).atStartOfDay(ICalDateUtil.ZONE_UTC);
        throw new Exception("not UTC and no TZID param given for date property " + prop);
      } else {
        return ICalDateUtil.fromLocalFloating(dateString, ZoneId.of(zoneId));
      }
    }
  }
  
  /**
   * True only when neither DTSTART nor DTEND has a time part; a missing DTEND has none.
   */
  public boolean isAllDay() throws Exception {
    // DTSTART must be present, since its literal is used without a null check; a date-only DTSTART
    // with a DTEND containing T gives false.
    String dtStart = getPropertyLiteral(ICal.DTSTART);
    String dtEnd = getPropertyLiteral(ICal.DTEND);
    return (!dtStart.contains("T") && (dtEnd == null || !dtEnd.contains("T")));
  }
  
  public ICalDate getICalDate(String propName) throws Exception {
    ICalProperty prop = getProperty(propName);
    if (prop == null) return null;
    return prop.asICalDate();
  }

  public ICalAgent getAgent(String propName) {
    ICalProperty prop = getProperty(propName);
    if (prop == null) return null;
    return prop.asAgent();
  }

  public List<ICalAgent> getAgents(String propName) {
    List<ICalProperty> props = getProperties(propName);
    return Streams.map(props, p->p.asAgent());
  }

  public String getLocation() {
    return getPropertyLiteral(ICal.LOCATION);
  }

  public ICalComponent setLocation(String location) {
    return setProperty(ICal.LOCATION, location);
  }
  
  public ICalAgent getOrganizer() {
    return getAgent(ICal.ORGANIZER);
  }
  
  public ICalComponent setOrganizer(ICalAgent agent) {
    // Checks the agent's own property name case-insensitively, so an agent from
    // ICalAgent.newAttendee is refused here.
    if (!agent.getName().equalsIgnoreCase(ICal.ORGANIZER))
      throw new RuntimeException("tried to set organizer with not matching agent: "+agent.toICal());
    // Only one ORGANIZER is kept, whereas addAttendee appends and allows any number of attendees.
    removeAllProperties(ICal.ORGANIZER);
    return addProperty(agent);
  }
  
  public List<ICalAgent> getAttendees() {
    return getAgents(ICal.ATTENDEE);
  }
  
  public ICalComponent addAttendee(ICalAgent agent) {
    if (!agent.getName().equalsIgnoreCase(ICal.ATTENDEE))
      throw new RuntimeException("tried to add attendee with not matching agent: "+agent.toICal());
    return addProperty(agent);
  }
  
  public ICalAlarm asAlarm() {
    // A plain cast that holds only for instances create built as ICalAlarm, i.e. made with a
    // VALARM name; any other component throws ClassCastException.
    return (ICalAlarm)this;
  }
  
  public List<ICalAlarm> getAlarms() {
    List<ICalComponent> comps = getComponents(ICal.VALARM);
    // Casts each VALARM child; this holds for children from parse, create or newAlarm, which all
    // produce ICalAlarm for that name.
    return Streams.map(comps, c -> c.asAlarm());
  }
  
  public ICalComponent addAlarm(ICalAlarm alarm) {
    return addComponent(alarm);
  }

  public ICalTimezone getTimezone() {
    ICalComponent comp = getComponent(ICal.VTIMEZONE);
    // Null when there is no VTIMEZONE child; otherwise the first one, cast like asAlarm.
    return comp != null ? comp.asTimezone() : null;
  }
  
  public ICalTimezone asTimezone() {
    return (ICalTimezone)this;
  }
  
  public ICalTimezonePart asTimezonePart() {
    return (ICalTimezonePart)this;
  }
  
  public ICalComponent setDefaultTimezoneInGermany() {
    // Drops every existing VTIMEZONE first so the default is the only one.
    removeAllComponents(ICal.VTIMEZONE);
    return addComponent(ICalTimezone.createDefaultTimezoneInGermany());
  }

  public List<ICalComponent> getComponents() {
    return components;
  }

  /**
   * gets component of name comp name, or null if none exists.
   */
  public ICalComponent getComponent(String compName) {
    return Streams.pick(components, p -> p.getName().equalsIgnoreCase(compName));
  }

  /**
   * gets components of name comp name, or empty list if none exist.
   */
  public List<ICalComponent> getComponents(String compName) {
    return Streams.filter(components, p -> p.getName().equalsIgnoreCase(compName));
  }
  
  public ICalComponent addComponent(ICalComponent comp) {
    components.add(comp);
    return this;
  }
  
  /**
   * removes all components with this (case insensitive) name
   */
  public ICalComponent removeAllComponents(String name) {
    components = Streams.filter(components, c -> !c.getName().equalsIgnoreCase(name));
    return this;
  }

  public void setComponents(List<ICalComponent> components) {
    // Stores the given list itself; addComponent later adds to it, so it must be mutable.
    this.components = components;
  }

  public ICalComponent getEvent() {
    // Only the first VEVENT; CalEvent.setICal uses this and ignores any further events.
    return getComponent(ICal.VEVENT);
  }
  
  public List<ICalComponent> getEvents() {
    return getComponents(ICal.VEVENT);
  }
  
  public List<ICalComponent> getAlarmComponents() {
    return getComponents(ICal.VALARM);
  }
  
  public ICalComponent getTimezoneComponent() {
    return getComponent(ICal.VTIMEZONE);
  }
  
  @Override
  public int hashCode() {
    // Uses only the name, which fits equals since equal components always share a name.
    return name.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof ICalComponent))
      return false;
    ICalComponent other = (ICalComponent) obj;
    // Only EQUAL counts; a MODIFIED result, as from one changed property, makes equals false.
    de.dfki.commons.diff.Collator.Result diff = collateTo(other);
    return diff == de.dfki.commons.diff.Collator.Result.EQUAL;
  }
  
  public de.dfki.commons.diff.Collator.Result collateTo(ICalComponent other) {
    return new Collator().collate(this, other);
  }
  
  public static class Collator implements de.dfki.commons.diff.Collator<ICalComponent>{
    @Override
    public Result collate(ICalComponent comp1, ICalComponent comp2) {
      // Case-sensitive here, unlike the lookups, so VEVENT and vevent collate as DIFFERENT.
      if (!comp1.name.equals(comp2.name))
        return Result.DIFFERENT;
      Diff<ICalProperty> propDiff = 
          Diff.of(new ICalProperty.Collator(), comp1.properties, comp2.properties);
      // Any property difference returns MODIFIED without looking at the children.
      if (!propDiff.isEmpty())
        return Result.MODIFIED;
      Diff<ICalComponent> compDiff = 
          Diff.of(new Collator(), comp1.components, comp2.components);
      // Only reached when name and properties match, so the children alone, collated recursively
      // with this class, decide the result.
      return compDiff.equalsOrModified();
    }
  }
}
