/*
 * Splits iCal text into physical lines and hands them out as logical lines, joining continuation
 * lines that start with a space. foldString does the reverse by cutting long lines into
 * 75-character pieces. The cursor current is the only mutable state and only moves forward.
 */
package de.dfki.commons.cal.ical;

public class ICalStream {

	private String ical;

	private String[] lines;

	private int current;

	// ----------

	private static final int MAX_LINE_LENGTH = 75;
	
	// ----------

	public ICalStream(String ical) {
		this.ical = ical;
		// Splits on LF or CRLF, so no CR stays at the end of a line.
		lines = ical.split("\\r?\\n");
		current = 0;
	}

	// ----------

	public String nextLine() {
		if (current >= lines.length) {
			return null;
		}
		String line = lines[current++];
		// Each continuation loses exactly its leading space, so text folded by foldString with "\n
		// " comes back unchanged.
		while (current < lines.length && lines[current].startsWith(" ")) {
			String nextLine = lines[current++].substring(1);
			line += nextLine;
		}
		return line;
	}

	// ----------

	public String lookAtNextLine() {
		// Peeks at the raw physical line without advancing or unfolding, so a caller sees only its
		// first segment.
		return (current < lines.length) ? lines[current] : null;
	}

	// ----------

	public static String foldString(String longString) {
		if (longString.length() <= MAX_LINE_LENGTH) {
			return longString;
		}
		String s = "";
		// Cuts the string every 75 characters: 160 characters give pieces of 75, 75 and 10, and
		// every continuation line is 76 characters long including its space.
		for (int i = 0; i < longString.length(); i += MAX_LINE_LENGTH) {
			int to = Math.min(longString.length(), i + MAX_LINE_LENGTH);
			if (!s.isEmpty()) {
				s += "\n ";
			}
			s += longString.substring(i, to);
		}
		return s;
	}

	// ----------

	public static void main(String[] args) {
		// Throws RuntimeException if folding then unfolding does not return the input. It then
		// prints 75- and 76-character samples, of which only the second gets folded.
		String longString = "ATTENDEE;CN=Max Muster;CUTYPE=INDIVIDUAL;PARTSTAT=NEEDS-ACTION;ROLE=REQ-PARTICIPANT;RSVP=TRUE;SCHEDULE-STATUS=1.1:mailto:max.muster@mail.example";
		String foldedString = ICalStream.foldString(longString);
		String longStringAgain = (new ICalStream(foldedString)).nextLine();
		if (!longString.equals(longStringAgain)) {
			throw new RuntimeException("folding/unfolding long string failed");
		}
		
		foldedString = "ATTENDEE;CN=Max Muster;CUTYPE=INDIVIDUAL;PARTSTAT=NEEDS-ACTION;ROLE=REQ-PAR\n TICIPANT;RSVP=TRUE;SCHEDULE-STATUS=1.1:mailto:max.muster@mail.example";
		System.out.println((new ICalStream(foldedString)).nextLine());
		
		String s = "123456789012345678901234567890123456789012345678901234567890123456789012345";
		System.out.println(foldString(s));
		System.out.println(foldString(s + "6"));
	}
	
}
