/*
 * Converts between java.time values and the text and number forms used around iCal. These forms
 * are the local yyyyMMdd'T'HHmmss, its UTC variant with a trailing Z, the day-only yyyyMMdd, the
 * readable "yyyy-MM-dd HH:mm" and "yyyy-MM-dd", and epoch milliseconds. Parsing methods use the
 * matching shared formatter and attach a zone where one is passed. Formatting methods write the
 * fields as they stand, except toUTC, which shifts the instant first. main prints the current time
 * through several of these conversions.
 */
package de.dfki.commons.cal.ical;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

public class ICalDateUtil {

	public static final DateTimeFormatter FORMAT_LOCAL = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss");

	/**
	 * The Z is a quoted literal, not an offset pattern, so formatting with it converts nothing;
	 * the fields must already be in UTC, as toUTC ensures.
	 */
	public static final DateTimeFormatter FORMAT_UTC = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'");

	public static final DateTimeFormatter FORMAT_LOCAL_WHOLE_DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

	/**
	 * Minute precision: seconds are dropped when formatting and must be absent when parsing.
	 */
	public static final DateTimeFormatter FORMAT_COMMON = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	public static final DateTimeFormatter FORMAT_COMMON_WHOLE_DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

	// ---------

	public static final ZoneId ZONE_UTC = ZoneId.of("Etc/UTC");

	public static final ZoneId ZONE_EU_Berlin = ZoneId.of("Europe/Berlin");

	// ---------

	public static ZonedDateTime fromCommonInGermany(String dateString) {
		return fromCommon(dateString, ZONE_EU_Berlin);
	}

	public static ZonedDateTime fromCommon(String dateString, ZoneId zoneId) {
		LocalDateTime local = LocalDateTime.parse(dateString, FORMAT_COMMON);
		// Attaches the zone to the wall time without shifting it; a wall time skipped by a
		// daylight gap is moved later by the gap length, as atZone does.
		return local.atZone(zoneId);
	}

	public static String toCommon(ZonedDateTime date) {
		return date.format(FORMAT_COMMON);
	}

	public static String toCommon(LocalDateTime date) {
		return date.format(FORMAT_COMMON);
	}

	public static LocalDate fromMillisWholeDay(long millis) {
		// Takes the UTC calendar day of the instant: 0 to 86_399_999 ms all give the epoch day,
		// and 86_400_000 gives the next day.
		return Instant.ofEpochMilli(millis).atZone(ZONE_UTC).toLocalDate();
	}

	public static long toMillis(LocalDate date) {
		// The inverse of fromMillisWholeDay, using midnight UTC, so day to millis to day
		// round-trips exactly.
		return date.atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
	}

	public static LocalDate fromLocalWholeDay(String dateString) {
		return LocalDate.parse(dateString, FORMAT_LOCAL_WHOLE_DAY);
	}

	public static LocalDate fromCommonWholeDay(String dateString) {
		return LocalDate.parse(dateString, FORMAT_COMMON_WHOLE_DAY);
	}

	public static String toLocalWholeDay(LocalDate date) {
		return date.format(FORMAT_LOCAL_WHOLE_DAY);
	}

	public static String toCommonWholeDay(LocalDate date) {
		return date.format(FORMAT_COMMON_WHOLE_DAY);
	}

	public static String toLocalFloating(LocalDateTime date) {
		return date.format(FORMAT_LOCAL);
	}

	public static String toLocalFloating(ZonedDateTime date) {
		// Writes the zone's wall-clock fields and drops the zone, so equal local times in
		// different zones give the same string even though the instants differ.
		return date.format(FORMAT_LOCAL);
	}

	public static LocalDateTime fromLocalFloating(String dateString) {
		return LocalDateTime.parse(dateString, FORMAT_LOCAL);
	}
	
	public static ZonedDateTime fromLocalFloating(String dateString, ZoneId zoneId) {
		LocalDateTime local = LocalDateTime.parse(dateString, FORMAT_LOCAL);
		return local.atZone(zoneId);
	}

	public static String toUTC(ZonedDateTime date) {
		// Keeps the instant and changes the fields: 12:00 at +02:00 is written as ...T100000Z.
		ZonedDateTime utcZoned = date.withZoneSameInstant(ZONE_UTC);
		return utcZoned.format(FORMAT_UTC);
	}

	public static LocalDateTime fromUTC(String dateString) {
		// Returns the UTC wall time with no zone attached, so the caller must remember that it is
		// UTC.
		return LocalDateTime.parse(dateString, FORMAT_UTC);
	}
	
	public static ZonedDateTime fromUTC(String dateString, ZoneId zoneId) {
		// Reads the fields as UTC, then moves to zoneId keeping the instant: ...T100000Z with a
		// +02:00 zone gives 12:00.
		LocalDateTime local = LocalDateTime.parse(dateString, FORMAT_UTC);
		ZonedDateTime utcZoned = local.atZone(ZONE_UTC);
		return utcZoned.withZoneSameInstant(zoneId);
	}

	public static long toMillis(ZonedDateTime date) {
		return date.toInstant().toEpochMilli();
	}

	public static ZonedDateTime fromMillisInGermany(long millis) {
		return fromMillis(millis, ZONE_EU_Berlin);
	}

	public static ZonedDateTime fromMillis(long millis, ZoneId zoneId) {
		return ZonedDateTime.ofInstant(Instant.ofEpochMilli(millis), zoneId);
	}

	
	/**
	 * A manual demo that depends on the clock and default zone; it only prints and checks nothing.
	 */
	public static void main(String[] args) {
		
		LocalDateTime nowLocal = LocalDateTime.now().withNano(0);
		String localFloating = ICalDateUtil.toLocalFloating(nowLocal);
		System.out.println("localFloating: " + localFloating);
		System.out.println();
		System.out.println();
		
		ZonedDateTime nowZoned = ZonedDateTime.now(ZONE_EU_Berlin).withNano(0);
		String zonedFloating = ICalDateUtil.toLocalFloating(nowZoned);
		System.out.println("zonedFloating   : " + zonedFloating);
		ZonedDateTime nowZonedUSA = ZonedDateTime.now(ZoneId.of("America/New_York")).withNano(0);
		String zonedFloatingUSA = ICalDateUtil.toLocalFloating(nowZonedUSA);
		System.out.println("zonedFloatingUSA: " + zonedFloatingUSA);
		System.out.println();
		
		String utc = ICalDateUtil.toUTC(nowZoned);
		System.out.println("utc   : " + utc);
		String utcUSA = ICalDateUtil.toUTC(nowZonedUSA);
		System.out.println("utcUSA: " + utcUSA);
		System.out.println();
		
		ZonedDateTime fromUTC = ICalDateUtil.fromUTC(utc, ZONE_EU_Berlin);
		System.out.println("fromUTC    : " + fromUTC);
		ZonedDateTime fromUTC_USA = ICalDateUtil.fromUTC(utc, ZoneId.of("America/New_York"));
		System.out.println("fromUTC_USA: " + fromUTC_USA);
		System.out.println();
		
		long millis = ICalDateUtil.toMillis(nowZoned);
		System.out.println("millis   : " + millis);
		long millisUSA = ICalDateUtil.toMillis(nowZonedUSA);
		System.out.println("millisUSA: " + millisUSA);
		System.out.println();
		
		ZonedDateTime fromMillis = ICalDateUtil.fromMillis(millis, ZONE_EU_Berlin);
		System.out.println("fromMillis -> Berlin   : " + fromMillis);
		ZonedDateTime fromMillisUSA = ICalDateUtil.fromMillis(millis, ZoneId.of("America/New_York"));
		System.out.println("fromMillis -> New York : " + fromMillisUSA);
		
		
	}
	
}
