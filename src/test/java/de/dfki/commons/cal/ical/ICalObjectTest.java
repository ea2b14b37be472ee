/*
 * Parses a calendar with a Berlin VTIMEZONE, a timed meeting with escapes, folded lines,
 * organizer, attendee and alarm, and an all-day event. The tests check that toICal gives the text
 * back unchanged from LF or CRLF input, that getters read escaped, folded and parameter values,
 * and that getDate turns UTC, TZID and date-only values into ZonedDateTime.
 */
package de.dfki.commons.cal.ical;

import java.time.ZonedDateTime;

import org.junit.Assert;
import org.junit.Test;

public class ICalObjectTest {

    // written as toICal writes: properties before components, lines folded after 75 characters
    private static final String ICS = """
            BEGIN:VCALENDAR
            VERSION:2.0
            PRODID:-//Servicia//Cal Test//EN
            BEGIN:VTIMEZONE
            TZID:Europe/Berlin
            BEGIN:DAYLIGHT
            TZOFFSETFROM:+0100
            TZOFFSETTO:+0200
            TZNAME:CEST
            DTSTART:19700329T020000
            RRULE:FREQ=YEARLY;BYMONTH=3;BYDAY=-1SU
            END:DAYLIGHT
            BEGIN:STANDARD
            TZOFFSETFROM:+0200
            TZOFFSETTO:+0100
            TZNAME:CET
            DTSTART:19701025T030000
            RRULE:FREQ=YEARLY;BYMONTH=10;BYDAY=-1SU
            END:STANDARD
            END:VTIMEZONE
            BEGIN:VEVENT
            UID:meeting-1
            DTSTAMP:20240301T090000Z
            DTSTART;TZID=Europe/Berlin:20240305T143000
            DTEND;TZID=Europe/Berlin:20240305T153000
            SUMMARY:Planning
            DESCRIPTION:Agenda:\\n1. Budget\\, costs and plans\\n2. Hiring for the new tea
             m in the second half of the year\\, in detail
            ORGANIZER;CN=Max Muster:mailto:max.muster@example.org
            ATTENDEE;CN=Erika Mustermann;CUTYPE=INDIVIDUAL;PARTSTAT=NEEDS-ACTION;ROLE=R
             EQ-PARTICIPANT;RSVP=TRUE:mailto:erika.mustermann@example.org
            BEGIN:VALARM
            ACTION:DISPLAY
            DESCRIPTION:Reminder
            TRIGGER;RELATED=START:-PT15M
            END:VALARM
            END:VEVENT
            BEGIN:VEVENT
            UID:holiday-1
            DTSTAMP:20240301T090000Z
            DTSTART;VALUE=DATE:20240306
            DTEND;VALUE=DATE:20240307
            SUMMARY:Day off
            END:VEVENT
            END:VCALENDAR
            """;

    @Test
    public void parsedTextComesBackFromToICal() throws Exception {
        ICalObject obj = ICalObject.parse(ICS);
        // The string comparison covers property order, escapes and fold positions, so all must
        // survive the round trip.
        Assert.assertEquals(ICS, obj.toICal());

        ICalComponent meeting = obj.getCalendar().getEvent();
        // The escaped \n in DESCRIPTION becomes a real line break and \, a plain comma.
        Assert.assertTrue(meeting.getDescription().startsWith("Agenda:\n1. Budget"));
        // A folded line's continuation loses its leading space, so tea and m join to team.
        Assert.assertTrue(meeting.getDescription().contains("for the new team in"));
        Assert.assertEquals("Max Muster", meeting.getOrganizer().getCN());
        ICalAgent attendee = meeting.getAttendees().get(0);
        // ROLE is split across a fold after R and still reads whole.
        Assert.assertEquals("REQ-PARTICIPANT", attendee.getParam(ICal.ROLE));
        // The mailto: scheme is stripped from the attendee's value.
        Assert.assertEquals("erika.mustermann@example.org", attendee.getEmailOrLiteral());
        // TRIGGER comes back as its raw literal, not as a parsed duration.
        Assert.assertEquals("-PT15M", meeting.getAlarms().get(0).getPropertyLiteral(ICal.TRIGGER));
        Assert.assertEquals("Europe/Berlin", obj.getCalendar().getTimezone().getTZID());
    }

    @Test
    public void crlfTextParsesLikeLfText() throws Exception {
        // CRLF input gives the same LF output, so toICal writes LF line ends whatever the input
        // used.
        Assert.assertEquals(ICS, ICalObject.parse(ICS.replace("\n", "\r\n")).toICal());
    }

    @Test
    public void getDateReadsUtcTzidAndWholeDayDates() throws Exception {
        ICalComponent cal = ICalObject.parse(ICS).getCalendar();
        ICalComponent meeting = cal.getEvents().get(0);
        ICalComponent dayOff = cal.getEvents().get(1);

        // The Z suffix makes 09:00 a UTC time.
        Assert.assertEquals(ZonedDateTime.of(2024, 3, 1, 9, 0, 0, 0, ICalDateUtil.ZONE_UTC), meeting.getDate(ICal.DTSTAMP));
        // TZID=Europe/Berlin gives 14:30 in that zone.
        Assert.assertEquals(ZonedDateTime.of(2024, 3, 5, 14, 30, 0, 0, ICalDateUtil.ZONE_EU_Berlin), meeting.getDate(ICal.DTSTART));
        // A VALUE=DATE start becomes midnight in UTC, not in the event's or calendar's zone.
        Assert.assertEquals(ZonedDateTime.of(2024, 3, 6, 0, 0, 0, 0, ICalDateUtil.ZONE_UTC), dayOff.getDate(ICal.DTSTART));
        Assert.assertTrue(dayOff.isAllDay());
        Assert.assertFalse(meeting.isAllDay());
        // A property the event lacks, here CREATED, gives null.
        Assert.assertNull(meeting.getDate(ICal.CREATED));

        // a local time with neither Z nor TZID names no instant
        Assert.assertThrows(Exception.class, () -> cal.getTimezone().getStandard().getDate(ICal.DTSTART));
    }
}
