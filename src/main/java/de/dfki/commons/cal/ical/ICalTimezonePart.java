/*
 * Gives typed access to a DAYLIGHT or STANDARD sub-component of a time zone, named by the
 * constructor argument. Getters and setters map TZNAME, TZOFFSETFROM and TZOFFSETTO to property
 * literals, while setDTStart and setRRule only write. Each setter casts setProperty's result to
 * this type so calls can be chained.
 */
package de.dfki.commons.cal.ical;

public class ICalTimezonePart extends ICalComponent {

	protected ICalTimezonePart(String name) {
		super(name);
	}
	
	// ----------

	public String toString() {
		// A missing property prints as "null".
		return getName() + " = " + getTZName() + ": " + getTZOffsetFrom() + " -> " + getTZOffsetTo();
	}

	// ----------

	public String getTZName() {
		return getPropertyLiteral(ICal.TZNAME);
	}
	
	public ICalTimezonePart setTZName(String tzName) {
		return (ICalTimezonePart) setProperty(ICal.TZNAME, tzName);
	}

	// ----------

	public String getTZOffsetFrom() {
		return getPropertyLiteral(ICal.TZOFFSETFROM);
	}
	
	public ICalTimezonePart setTZOffsetFrom(String tzOffsetFrom) {
		return (ICalTimezonePart) setProperty(ICal.TZOFFSETFROM, tzOffsetFrom);
	}

	// ----------

	public String getTZOffsetTo() {
		return getPropertyLiteral(ICal.TZOFFSETTO);
	}
	
	public ICalTimezonePart setTZOffsetTo(String tzOffsetTo) {
		return (ICalTimezonePart) setProperty(ICal.TZOFFSETTO, tzOffsetTo);
	}

	// ----------

	public ICalTimezonePart setDTStart(String literal) {
		return (ICalTimezonePart) setProperty(ICal.DTSTART, literal);
	}

	// ----------

	public ICalTimezonePart setRRule(String literal) {
		return (ICalTimezonePart) setProperty(ICal.RRULE, literal);
	}
	
}
