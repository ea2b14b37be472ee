/*
 * A property for ORGANIZER and ATTENDEE entries whose literal is an address and whose CN param is
 * the display name; toString renders it as name <address>.
 */
package de.dfki.commons.cal.ical;

public class ICalAgent extends ICalProperty {

  public ICalAgent(String name, String literal) {
    super(name, literal);
  }

  /**
   * A literal containing @ gains a mailto: prefix unless it already has one, so x@y becomes
   * mailto:x@y; other literals pass unchanged.
   */
  public static ICalAgent newOrganizer(String cn, String literal) {
    if (literal.contains("@") && !literal.startsWith("mailto:"))
      literal = "mailto:" + literal;
    return new ICalAgent(ICal.ORGANIZER, literal).setCN(cn);
  }

  public static ICalAgent newAttendee(String cn, String literal) {
    if (literal.contains("@") && !literal.startsWith("mailto:"))
      literal = "mailto:" + literal;
    return new ICalAgent(ICal.ATTENDEE, literal).setCN(cn);
  }

  @Override
  public String toString() {
    return getCN() + " <" + getEmailOrLiteral() + ">";
  }

  public String getEmailOrLiteral() {
    String lit = getLiteral();
    return lit.startsWith("mailto:") ? lit.substring("mailto:".length()) : lit;
  }

  public String getCN() {
    return getParam(ICal.CN);
  }

  public ICalAgent setCN(String cn) {
    return (ICalAgent) setParam(ICal.CN, cn);
  }
}
