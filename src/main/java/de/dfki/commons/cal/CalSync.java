/*
 * Binds one set of credentials and one calendar URL to a Cali, so callers don't pass them on each
 * call, and forwards each method to the matching Cali method. The methods fit together as follows:
 * a CalSyncInfo from getSyncInfo feeds getEventsToSync, whose hrefs go to getEvents, and putEvent
 * writes changes back. putEvent adds one step of its own: when the PUT response carries no ETag,
 * it can read the event back to obtain one.
 */
package de.dfki.commons.cal;

import de.dfki.commons.cal.data.CalEvent;
import de.dfki.commons.cal.data.CalEventSyncInfo;
import de.dfki.commons.cal.data.CalSyncInfo;
import de.dfki.commons.cal.data.EventsToSyncResult;
import de.dfki.commons.cal.data.GetEventsOptions;
import de.dfki.commons.cal.data.GetEventsResult;
import de.dfki.commons.cal.data.PutEventOptions;
import de.dfki.commons.cal.data.PutEventResult;

import java.util.Arrays;
import java.util.List;

/**
 * access / java wrapper around the external caldav server API
 *
 */
public class CalSync {

	private BasicAuth auth;

	private String caldavUrl;

	private Cali cali;

	public CalSync(BasicAuth auth, String caldavUrl) {
		this.auth = auth;
		this.caldavUrl = caldavUrl;
		this.cali = new Cali();
	}

	// -------------------------------------------------------------------------

	/*
	 * Calendar
	 */

	// -------------------------------------------------------------------------

	public List<CalSyncInfo> getSyncInfos() throws Exception {
		return this.cali.getSyncInfos(auth, caldavUrl);
	}

	public CalSyncInfo getSyncInfo() throws Exception {
		return this.cali.getSyncInfo(auth, caldavUrl);
	}

	public EventsToSyncResult getEventsToSync(CalSyncInfo syncInfo) throws Exception {
		// Only the sync token of the given info reaches the server.
		return this.cali.getEventsToSync(auth, caldavUrl, syncInfo.getSyncToken());
	}

	public EventsToSyncResult getAllEventsToSync(CalSyncInfo syncInfo) throws Exception {
		return this.cali.getAllEventsToSync(auth, caldavUrl);
	}

	// -------------------------------------------------------------------------

	/*
	 * Events
	 */

	// -------------------------------------------------------------------------

	public GetEventsResult getEvents(List<String> hrefs, GetEventsOptions options) throws Exception {
		return this.cali.getEvents(auth, caldavUrl, hrefs, options);
	}

	public PutEventResult putEvent(CalEvent calEvent, PutEventOptions options) throws Exception {
		// A null options is replaced with defaults so the isAdditionalGetForEtag check below can't
		// dereference null.
		if (options == null) {
			options = new PutEventOptions();
		}
		PutEventResult putResult = this.cali.putEvent(auth, caldavUrl, calEvent, options);
		CalEventSyncInfo sync = putResult.getSync();
		if ((sync.getEtag() == null) && options.isAdditionalGetForEtag()) {
			// if request yields no ETag, then get it via an additional getEvent
			System.err.println("empty etag in put result => getting the etag via getEvents");
			GetEventsResult getResult = getEvents(Arrays.asList(calEvent.getHref()), null);
			// The multiget names a single href, so the first event in its answer is taken as the
			// one just written, and its ETag is set in place on the result's sync info.
			putResult.getSync().setEtag(getResult.getEvents().get(0).getEtag());
		}
		return putResult;
	}

}
