/*
 * Models one iCal content line: a name, a literal value and named parameters, whose written order
 * is kept in paramOrder apart from the lookup map. parse takes an unfolded line from ICalStream,
 * peels parameters off from the right and unescapes the value. It then lets create choose
 * ICalAgent, ICalDate or plain ICalProperty by name. toICal reverses this by escaping and folding.
 * equals and the nested Collator compare name, literal and parameters, and the Collator also
 * grades how they differ.
 */
package de.dfki.commons.cal.ical;

import de.dfki.commons.diff.Diff;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ICalProperty {

	private String name;

	private Map<String, String> params = new HashMap<>();

	private List<String> paramOrder = new LinkedList<>();

	private String literal;

	// ----------

	protected ICalProperty(String name, String literal) {
		this.name = name;
		this.literal = literal;
	}

	// ----------

	public static ICalProperty create(String name, String literal) {
		// The name match ignores case and picks the subclass, so asAgent and asICalDate only
		// succeed on properties built here or by those subclasses.
		if (name.equalsIgnoreCase(ICal.ORGANIZER) || name.equalsIgnoreCase(ICal.ATTENDEE)) {
			return new ICalAgent(name, literal);
		} else if (name.equalsIgnoreCase(ICal.DTSTAMP) || name.equalsIgnoreCase(ICal.DTSTART) || name.equalsIgnoreCase(ICal.DTEND)) {
			return new ICalDate(name, literal);
		} else {
			return new ICalProperty(name, literal);
		}
	}

	// ----------

	public static ICalProperty parse(ICalStream ics) throws Exception {
		// assert: line is a property at its name
		String line = ics.nextLine();
		// The first colon separates name and parameters from the value, so later colons, as in a
		// mailto value, stay in the literal.
		int cut = line.indexOf(":");
		String literal = line.substring(cut + 1);
		literal = unescape(literal);
		Map<String, String> params = new HashMap<>();
		List<String> paramOrder = new LinkedList<>();
		String namepars = line.substring(0, cut);
		while (true) {
			// Each round takes the last ';', so inserting at index 0 rebuilds left-to-right order:
			// "X;A=1;B=2" handles B, then A, giving paramOrder [A, B] and leaving "X" as the name.
			int colon = namepars.lastIndexOf(";");
			if (colon >= 0) {
				String kv = namepars.substring(colon+1);
				namepars = namepars.substring(0, colon);
				// Each parameter must be key=value, cut at the first '=' so the value may hold more
				// or be empty; without '=', key_value[1] throws ArrayIndexOutOfBoundsException.
				String[] key_value = kv.split("=", 2);
				// For a repeated key the leftmost value ends up in the map, while paramOrder lists
				// the key once per occurrence.
				params.put(key_value[0], key_value[1]);
				paramOrder.add(0,key_value[0]);
			} else {
				ICalProperty newProp = ICalProperty.create(namepars, literal);
				// Replaces the empty collections from the constructor with the parsed ones.
				newProp.params = params;
				newProp.paramOrder = paramOrder;
				return newProp;
			}
		}
	}

	// ----------

	public String toString() {
		return toICal();
	}

	public String toICal() {
		// Parameters are written in paramOrder with values from the map. Folding runs after
		// escaping, so the 75-character limit counts the escaped text.
		String s = name;
		for (String p : paramOrder) {
			s += ";" + p + "=" + params.get(p);
		}
		s += ":" + escape(literal);
		return ICalStream.foldString(s);
	}

	// ----------

	public static String escape(String normalString) {
		if (normalString == null) {
			return null;
		}
		// A backslash is doubled unless it starts the kept escapes \; or \, (see unescape). Tabs
		// and every line-break form become the two-character escapes \t and \n, so the value
		// stays on one content line.
		return normalString.replaceAll("\\\\(?![;,])", "\\\\\\\\").replace("\t", "\\t").replace("\r\n", "\\n").replace("\n", "\\n").replace("\r", "\\n");
	}

	public static String unescape(String escapedString) {
		if (escapedString == null) {
			return null;
		}
		// One pass over \\, \t and \n; the escapes \; and \, stay as they are, since escape cannot
		// tell text from values such as RRULE, whose ';' and ',' must stay bare.
		return Pattern.compile("\\\\([\\\\tn])").matcher(escapedString)
				.replaceAll(m -> m.group(1).equals("t") ? "\t" : m.group(1).equals("n") ? "\n" : "\\\\");
	}

	// ----------

	public static boolean isPropertyLine(String line) {
		return (firstIndexOf(line, ":", ";") >= 0);
	}

	/**
	 * Returns the smallest position at which any part occurs, or -1 if none does. For
	 * "DTSTART;TZID=x:..." with ':' and ';', this gives 7.
	 */
	public static int firstIndexOf(String str, String... parts) {
		int pos = Integer.MAX_VALUE;
		for (String part : parts) {
			pos = Math.min(pos, indexOfFailMax(str, part));
		}
		return (pos < Integer.MAX_VALUE) ? pos : -1;
	}

	public static int indexOfFailMax(String str, String part) {
		// A missed search maps to Integer.MAX_VALUE so that Math.min in firstIndexOf ignores it.
		int pos = str.indexOf(part);
		return (pos >= 0) ? pos : Integer.MAX_VALUE;
	}

	// ----------

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLiteral() {
		return literal;
	}

	public void setLiteral(String literal) {
		this.literal = literal;
	}

	// ----------

	public ICalProperty setParam(String key, String value) {
		params.put(key, value);
		// An existing key keeps its place in the output order and only its value changes; a new
		// key goes to the end.
		if (!paramOrder.contains(key)) {
			paramOrder.add(key);
		}
		return this;
	}

	public String getParam(String key) {
		return params.get(key);
	}

	public List<String> getParamKeys() {
		// Returns the live list, so a caller's changes alter the output order.
		return paramOrder;
	}

	// ----------

	public ICalAgent asAgent() {
		return (ICalAgent) this;
	}

	public ICalDate asICalDate() {
		return (ICalDate) this;
	}

	// ----------

	public int hashCode() {
		// Hashes the name only, which stays consistent with equals because equal properties share
		// a name.
		return (name.hashCode());
	}

	// ----------

	public boolean equals(Object obj) {
		if (!(obj instanceof ICalProperty)) {
			return false;
		}
		ICalProperty other = (ICalProperty) obj;
		// paramOrder is not compared, so the same parameters written in another order count as
		// equal.
		return (this.name.equals(other.name) && this.literal.equals(other.literal) && this.params.equals(other.params));
	}

	// ----------

	public de.dfki.commons.diff.Collator.Result collateTo(ICalProperty other) {
		return new Collator().collate(this, other);
	}

	// ----------

	public static class Collator implements de.dfki.commons.diff.Collator<ICalProperty> {

		/**
		 * Grades from coarse to fine: another name means DIFFERENT, the same name with another
		 * literal means MODIFIED, and otherwise the parameter diff decides between equal and
		 * modified.
		 */
		@Override
		public de.dfki.commons.diff.Collator.Result collate(ICalProperty prop1, ICalProperty prop2) {

			// name
			if (!prop1.name.equals(prop2.name)) {
				return de.dfki.commons.diff.Collator.Result.DIFFERENT;
			}

			// literal
			if (!prop1.literal.equals(prop2.literal)) {
				return de.dfki.commons.diff.Collator.Result.MODIFIED;
			}

			// parameters
			Diff<Map.Entry<String, String>> paramDiff = Diff.of(prop1.params, prop2.params);
			return paramDiff.equalsOrModified();
		}

	}

}
