package de.dfki.commons.date;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

public class DateUtil
{
	private static final DateTimeFormatter YYYYMMDD_HHMMSS = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH:mm:ss");
	
	/** epoch millis as local date and time "yyyy-MM-dd_HH:mm:ss", for example "2024-03-01_14:05:09" */
	public static String millisToYYYYMMDD_HHMMSS_smart(long millis)
	{
		return YYYYMMDD_HHMMSS.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
	}
}
