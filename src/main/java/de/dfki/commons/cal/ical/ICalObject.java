/*
 * Wraps a parsed calendar component tree together with the text it came from. parse reads the text
 * line by line through ICalStream, builds the tree, keeps the source and compares it with the
 * tree's own output. When they differ, both are printed to standard error. Serializing always goes
 * through the component, never the stored text.
 */
package de.dfki.commons.cal.ical;

public class ICalObject {

	// the original ICal
	private String ical;

	// the parsed ICal
	private ICalComponent vcalendar;

	// ----------

	public ICalObject(ICalComponent vcalendar) {
		this.vcalendar = vcalendar;
	}

	// ----------

	public static ICalObject parse(String ical) throws Exception {
		ICalStream ics = new ICalStream(ical);
		ICalComponent vcalendar = ICalComponent.parse(ics);
		ICalObject obj = new ICalObject(vcalendar);
		obj.ical = ical;
		// The check only reports a mismatch; it neither throws nor changes the object.
		obj.checkIcalEqObject();
		return obj;
	}

	public void checkIcalEqObject() {
		// Both sides are normalized first, so CR, LF and CRLF endings and surrounding whitespace
		// do not count as differences.
		String icalOld = clean(ical);
		String icalNew = clean(vcalendar.toString());
		boolean eq = icalOld.equals(icalNew);
		if (!eq) {
			String s = "ical != vcalendar.toString():\n----\n" + ical + "\n----\n"
					+ vcalendar.toString() + "\n----\n";
			System.err.println(s);
			System.err.println("ical != vcalendar.toString()");
		}
	}

	private String clean(String str) {
		str = str.replace("\r\n", "\n");
		str = str.replace("\r", "\n");
		str = str.trim();
		str = str + "\n";
		return str;
	}

	// ----------

	public String toString() {
		return toICal();
	}

	public String toICal() {
		return vcalendar.toICal();
	}

	// ----------

	public String getIcal() {
		return ical;
	}

	public void setIcal(String ical) {
		this.ical = ical;
	}

	// ----------

	public ICalComponent getCalendar() {
		return vcalendar;
	}

	public void setVcalendar(ICalComponent vcalendar) {
		this.vcalendar = vcalendar;
	}

}
