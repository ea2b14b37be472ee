/*
 * A VALARM component with typed access to its TRIGGER and ACTION properties.
 */
package de.dfki.commons.cal.ical;

public class ICalAlarm extends ICalComponent {

  protected ICalAlarm() {
    super(ICal.VALARM);
  }

  @Override
  public String toString() {
    return "" + getTriggerAsString();
  }

  /**
   * Prefixes a non-empty RELATED param, so a trigger -PT15M related to START reads "START -PT15M";
   * the TRIGGER property must exist.
   */
  public String getTriggerAsString() {
    ICalProperty trigger = getTrigger();
    String s = "";
    String rel = trigger.getParam(ICal.RELATED);
    if (rel != null && !rel.isEmpty())
      s += rel + " ";
    s += trigger.getLiteral();
    return s;
  }

  public ICalProperty getTrigger() {
    return getProperty(ICal.TRIGGER);
  }

  public ICalAlarm setTrigger(ICalProperty trigger) {
    // Removing first keeps a single TRIGGER; addProperty alone would append another one.
    removeAllProperties(ICal.TRIGGER);
    return (ICalAlarm) addProperty(trigger);
  }

  public ICalAlarm setTriggerRelatedStart(String literal) {
    ICalProperty trigger = ICalProperty
        .create(ICal.TRIGGER, literal)
        .setParam(ICal.RELATED, "START");
    return setTrigger(trigger);
  }

  public String getAction() {
    return getPropertyLiteral(ICal.ACTION);
  }

  public ICalAlarm setAction(String action) {
    return (ICalAlarm) setProperty(ICal.ACTION, action);
  }
}
