/*
 * Gives typed access to a time-zone component: its TZID is read and written as a property, and its
 * DAYLIGHT and STANDARD sub-components are returned as ICalTimezonePart.
 * createDefaultTimezoneInGermany chains the ICalComponent builders to produce a zone with the
 * Europe/Berlin id and both rule parts.
 */
package de.dfki.commons.cal.ical;

public class ICalTimezone extends ICalComponent {

	protected ICalTimezone() {
		super(ICal.VTIMEZONE);
	}

	// ----------

	public static ICalTimezone createDefaultTimezoneInGermany() {
		// Each setter's result is cast to the subtype to keep the chain typed. The RRULE values
		// pass through escape unchanged because escape leaves ';' alone.
		return ICalComponent.newTimezone()
			.setTZID(ICalDateUtil.ZONE_EU_Berlin.getId())
			.addPart(ICalComponent.newTimezonePart(ICal.DAYLIGHT)
				.setTZOffsetFrom("+0100")
				.setTZOffsetTo("+0200")
				.setTZName("CEST")
				.setDTStart("19700329T020000")
				.setRRule("FREQ=YEARLY;BYMONTH=3;BYDAY=-1SU"))
			.addPart(ICalComponent.newTimezonePart(ICal.STANDARD)
				.setTZOffsetFrom("+0200")
				.setTZOffsetTo("+0100")
				.setTZName("CET")
				.setDTStart("19701025T030000")
				.setRRule("FREQ=YEARLY;BYMONTH=10;BYDAY=-1SU"));
	}

	// ----------

	public String toString() {
		// A missing part prints as "null".
		return getDaylight() + "  |  " + getStandard();
	}

	// ----------

	public String getTZID() {
		return getPropertyLiteral(ICal.TZID);
	}
	
	public ICalTimezone setTZID(String tzid) {
		return (ICalTimezone) setProperty(ICal.TZID, tzid);
	}

	// ----------

	public ICalTimezonePart getDaylight() {
		ICalComponent daylight = getComponent(ICal.DAYLIGHT);
		// Returns null when the calendar has no such sub-component.
		return (daylight != null) ? daylight.asTimezonePart() : null;
	}

	public ICalTimezonePart getStandard() {
		ICalComponent standard = getComponent(ICal.STANDARD);
		return (standard != null) ? standard.asTimezonePart() : null;
	}
	
	// ----------

	public ICalTimezone addPart(ICalTimezonePart part) {
		return (ICalTimezone) addComponent(part);
	}

}
