/*
 * Builds date-valued properties and turns them back into readable text. The static factories take
 * iCal literals, "yyyy-MM-dd" day strings or ZonedDateTime values. A whole-day date gets the VALUE
 * parameter set to ICal.DATE, and a timed date gets a TZID parameter taken from its zone.
 * isWholeDay and toString read those parameters back to choose how ICalDateUtil parses the stored
 * literal.
 */
package de.dfki.commons.cal.ical;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;

public class ICalDate extends ICalProperty {

	public ICalDate(String name, String literal) {
		super(name, literal);
	}

	// ----------

	public static ICalDate newDateWholeDay(String name, String icalDateString) {
		ICalDate dateProp = new ICalDate(name, icalDateString);
		dateProp.setValue(ICal.DATE);
		return dateProp;
	}

	/**
	 * Goes through LocalDate, so a "yyyy-MM-dd" input is stored as a "yyyyMMdd" literal; any other
	 * layout makes LocalDate.parse throw.
	 */
	public static ICalDate newDateWholeDayCommon(String name, String commonDateString) {
		LocalDate date = ICalDateUtil.fromCommonWholeDay(commonDateString);
		String icalDateString = ICalDateUtil.toLocalWholeDay(date);
		ICalDate dateProp = new ICalDate(name, icalDateString);
		dateProp.setValue(ICal.DATE);
		return dateProp;
	}

	public static ICalDate newDate(String name, String icalDateString, String tzid) {
		ICalDate dateProp = new ICalDate(name, icalDateString);
		// A null tzid leaves the literal floating, with no TZID parameter at all.
		if (tzid != null) {
			dateProp.setParam(ICal.TZID, tzid);
		}
		return dateProp;
	}

	public static ICalDate newDate(String name, String icalDateString, ZoneId zoneId) {
		String tzid = (zoneId != null) ? zoneId.getId() : null;
		return newDate(name, icalDateString, tzid);
	}

	public static ICalDate newDate(String name, ZonedDateTime zdt) {
		// The literal keeps the zone's own wall-clock fields and the zone travels separately as
		// TZID, so no conversion to UTC happens here.
		String icalDateString = ICalDateUtil.toLocalFloating(zdt);
		return newDate(name, icalDateString, zdt.getZone());
	}

	public static ICalDate newDateFromCommon(String name, String dateString, ZoneId zoneId) {
		ZonedDateTime zdt = ICalDateUtil.fromCommon(dateString, zoneId);
		return newDate(name, zdt);
	}

	public static ICalDate newDateFromCommonInGermany(String name, String dateString) {
		return newDateFromCommon(name, dateString, ICalDateUtil.ZONE_EU_Berlin);
	}

	// ----------

	public boolean isWholeDay() {
		String value = this.getValue();
		// The comparison ignores case, so a parsed lower-case VALUE also counts; a missing VALUE
		// means a timed date.
		return (value != null && value.equalsIgnoreCase(ICal.DATE));
	}

	// ----------

	public String toString() {
		// The literal's shape picks the parse: whole-day literals go from yyyyMMdd to yyyy-MM-dd,
		// a trailing Z is read as UTC, and otherwise TZID supplies the zone if present, else the
		// time stays floating.
		String dateAsString;
		if (isWholeDay()) {
			dateAsString = ICalDateUtil.toCommonWholeDay(ICalDateUtil.fromLocalWholeDay(this.getLiteral()));
		} else {
			String dateString = this.getLiteral();
			if (dateString.endsWith("Z")) {
				dateAsString = ICalDateUtil.fromUTC(dateString, ICalDateUtil.ZONE_UTC).toString();
			} else {
				String zoneId = this.getParam(ICal.TZID);
				if (zoneId != null) {
					dateAsString = ICalDateUtil.fromLocalFloating(dateString, ZoneId.of(zoneId)).toString();
				} else {
					dateAsString = ICalDateUtil.fromLocalFloating(dateString).toString();
				}
			}
		}
		String s = dateAsString;
		// Whole-day dates get a fixed suffix, and any other VALUE is shown verbatim.
		if (isWholeDay()) {
			s += " (WHOLE DAY)";
		} else if (getValue() != null) {
			s += " (VALUE=" + getValue() + ")";
		}
		return s;
	}

	// ----------

	public String getValue() {
		return getParam(ICal.VALUE);
	}

	public ICalDate setValue(String value) {
		// The cast lets fluent calls keep the ICalDate type.
		return (ICalDate) setParam(ICal.VALUE, value);
	}

}
