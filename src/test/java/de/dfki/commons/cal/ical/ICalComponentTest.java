/*
 * Tests how ICalComponent and ICalProperty compare with collateTo, which answers EQUAL, MODIFIED
 * or DIFFERENT, and how escaped text survives parse and toICal. Components start from the small
 * calendar ICS with one VEVENT and are changed by string replacement or setters; EQUAL goes with
 * equals holding, MODIFIED with it failing.
 */
package de.dfki.commons.cal.ical;

import static de.dfki.commons.diff.Collator.Result.DIFFERENT;
import static de.dfki.commons.diff.Collator.Result.EQUAL;
import static de.dfki.commons.diff.Collator.Result.MODIFIED;

import org.junit.Assert;
import org.junit.Test;

public class ICalComponentTest {

    /**
     * One event with UID, SUMMARY and an ATTENDEE carrying two parameters, the base every variant
     * is made from.
     */
    private static final String ICS = "BEGIN:VCALENDAR\n"
            + "VERSION:2.0\n"
            + "BEGIN:VEVENT\n"
            + "UID:42\n"
            + "SUMMARY:Meeting\n"
            + "ATTENDEE;CN=Max;RSVP=TRUE:mailto:max@example.org\n"
            + "END:VEVENT\n"
            + "END:VCALENDAR\n";

    /**
     * Gives the VCALENDAR component of the parsed object.
     */
    private static ICalComponent parse(String ics) throws Exception {
        return ICalObject.parse(ics).getCalendar();
    }

    @Test
    public void calendarsCollateThroughTheirEvents() throws Exception {
        ICalComponent cal = parse(ICS);
        Assert.assertEquals(EQUAL, cal.collateTo(parse(ICS)));
        Assert.assertEquals(cal, parse(ICS));

        // a changed value inside the event makes the event and the calendar around it MODIFIED
        ICalComponent changed = parse(ICS.replace("SUMMARY:Meeting", "SUMMARY:Lunch"));
        Assert.assertEquals(MODIFIED, cal.getEvent().collateTo(changed.getEvent()));
        Assert.assertEquals(MODIFIED, cal.collateTo(changed));
        Assert.assertNotEquals(cal, changed);

        // another component name is DIFFERENT, and the name is compared with its case
        ICalComponent todo = parse(ICS.replace("VEVENT", "VTODO"));
        Assert.assertEquals(DIFFERENT, cal.getEvent().collateTo(todo.getComponent("VTODO")));
        Assert.assertEquals(DIFFERENT, cal.collateTo(ICalComponent.create("vcalendar")));
    }

    @Test
    public void addedPropertiesAndComponentsModify() throws Exception {
        ICalComponent cal = parse(ICS);
        // Dropping the VERSION property is MODIFIED, not DIFFERENT, since the calendar keeps its
        // name.
        Assert.assertEquals(MODIFIED, cal.collateTo(parse(ICS.replace("VERSION:2.0\n", ""))));
        ICalComponent withLocation = parse(ICS);
        withLocation.getEvent().setLocation("Room 1");
        Assert.assertEquals(MODIFIED, cal.collateTo(withLocation));
        ICalComponent withAlarm = parse(ICS);
        withAlarm.getEvent().addAlarm(ICalComponent.newAlarm().setAction("DISPLAY"));
        Assert.assertEquals(MODIFIED, cal.collateTo(withAlarm));
        // The extra alarm counts in both directions, so this case gives the same answer either way
        // round.
        Assert.assertEquals(MODIFIED, withAlarm.collateTo(cal));
    }

    @Test
    public void propertiesCollateByNameLiteralAndParameters() throws Exception {
        // Parsed from one content line: name, parameters after semicolons, value after the colon.
        ICalProperty prop = ICalProperty.parse(new ICalStream("ATTENDEE;CN=Max;RSVP=TRUE:mailto:max@example.org"));
        // parameter order does not count
        ICalProperty reordered = ICalProperty.create("ATTENDEE", "mailto:max@example.org")
                .setParam("RSVP", "TRUE").setParam("CN", "Max");
        Assert.assertEquals(EQUAL, prop.collateTo(reordered));
        Assert.assertEquals(prop, reordered);

        // A changed parameter value, an extra parameter, a missing parameter and a changed value
        // each give MODIFIED; only a different property name gives DIFFERENT.
        Assert.assertEquals(MODIFIED, prop.collateTo(ICalProperty.create("ATTENDEE", "mailto:max@example.org")
                .setParam("CN", "Moritz").setParam("RSVP", "TRUE")));
        Assert.assertEquals(MODIFIED, prop.collateTo(ICalProperty.create("ATTENDEE", "mailto:max@example.org")
                .setParam("CN", "Max").setParam("RSVP", "TRUE").setParam("ROLE", "CHAIR")));
        Assert.assertEquals(MODIFIED, prop.collateTo(ICalProperty.create("ATTENDEE", "mailto:max@example.org")
                .setParam("CN", "Max")));
        Assert.assertEquals(MODIFIED, prop.collateTo(ICalProperty.create("ATTENDEE", "mailto:moritz@example.org")
                .setParam("CN", "Max").setParam("RSVP", "TRUE")));
        Assert.assertEquals(DIFFERENT, prop.collateTo(ICalProperty.create("ORGANIZER", "mailto:max@example.org")
                .setParam("CN", "Max").setParam("RSVP", "TRUE")));
    }

    @Test
    public void eventWithoutDtendIsAllDayByItsStart() throws Exception {
        // The UID line is swapped for a date-only DTSTART, leaving the event with no DTEND.
        Assert.assertTrue(parse(ICS.replace("UID:42", "DTSTART;VALUE=DATE:20240306")).getEvent().isAllDay());
    }

    @Test
    public void escapesAndParameterValuesSurviveParsingAndWriting() throws Exception {
        // In Java source these read a\;b, an escaped semicolon in a value, and parameters whose
        // values hold an equals sign or are empty; each must be written back exactly.
        for (String line : new String[] {"SUMMARY:a\\;b", "ATTENDEE;X-Q=a=b;X-E=:mailto:max@example.org"}) {
            Assert.assertEquals(line, ICalProperty.parse(new ICalStream(line)).toICal());
        }
        // a backslash in a value is written escaped and read back as one
        ICalProperty path = ICalProperty.create("DESCRIPTION", "C:\\new\\temp");
        // The value is C:\new\temp; written unescaped, the backslash and n would read back as a
        // line break.
        Assert.assertEquals("C:\\new\\temp", ICalProperty.parse(new ICalStream(path.toICal())).getLiteral());
    }
}
