/*
 * Declares the calendar operations a CalDAV client offers: listing calendars with their sync
 * tokens, finding which events changed, fetching event bodies by href, and storing one event.
 * Every method takes the credentials and the calendar URL per call, so an implementation needs no
 * per-account state.
 */
package de.dfki.commons.cal;

import de.dfki.commons.cal.data.CalEvent;
import de.dfki.commons.cal.data.CalSyncInfo;
import de.dfki.commons.cal.data.EventsToSyncResult;
import de.dfki.commons.cal.data.GetEventsOptions;
import de.dfki.commons.cal.data.GetEventsResult;
import de.dfki.commons.cal.data.PutEventOptions;
import de.dfki.commons.cal.data.PutEventResult;

import java.util.List;

public interface CalApi {

	public List<CalSyncInfo> getSyncInfos(BasicAuth auth, String caldavUrl) throws Exception;

	public CalSyncInfo getSyncInfo(BasicAuth auth, String caldavUrl) throws Exception;

	/**
	 * syncToken is one read earlier through getSyncInfo or getSyncInfos, or the new token of a
	 * previous result.
	 */
	public EventsToSyncResult getEventsToSync(BasicAuth auth, String caldavUrl, String syncToken) throws Exception;

	public EventsToSyncResult getAllEventsToSync(BasicAuth auth, String caldavUrl) throws Exception;

	public GetEventsResult getEvents(BasicAuth auth, String caldavUrl, List<String> hrefs, GetEventsOptions options) throws Exception;

	public PutEventResult putEvent(BasicAuth auth, String caldavUrl, CalEvent calEvent, PutEventOptions options) throws Exception;

}
