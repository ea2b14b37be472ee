/*
 * Talks CalDAV over HTTP: each operation serializes an XML request body, sends it as PROPFIND,
 * REPORT or PUT with basic auth on a fresh client, checks the status, and maps the parsed
 * multistatus into the library's data objects. The methods share no state; the client from
 * getRestClient lives only inside each try-with-resources block. Failures inside that block,
 * including non-success statuses, leave as an Exception naming the method, URL and request body,
 * with the cause attached. getSyncInfos and getSyncInfo yield the sync tokens that getEventsToSync
 * consumes; getEvents turns hrefs into event bodies, and putEvent writes one event.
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
import de.dfki.commons.cal.xml.CaldavCalendarMultiget;
import de.dfki.commons.cal.xml.CaldavCalendarQuery;
import de.dfki.commons.cal.xml.CaldavCompFilter;
import de.dfki.commons.cal.xml.CaldavFilter;
import de.dfki.commons.cal.xml.DavMultistatus;
import de.dfki.commons.cal.xml.DavProp;
import de.dfki.commons.cal.xml.DavPropfindRequest;
import de.dfki.commons.cal.xml.DavResponse;
import de.dfki.commons.cal.xml.DavSyncCollection;
import de.dfki.commons.stream.Streams;
import de.dfki.commons.string.StringUtil;
import de.dfki.commons.util.DavXmlUtil;
import de.dfki.commons.util.XmlUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kong.unirest.Config;
import kong.unirest.Headers;
import kong.unirest.HttpResponse;
import kong.unirest.UnirestInstance;

/**
 * CalApi implementation using GET / PUT / REPORT / PROPFIND requests
 *
 */
public class Cali implements CalApi {

	public Cali() {
	}

	/**
	 * Each request gets a new client, closed when the request is done. Cookie management is off,
	 * so no session state carries between calls or across credentials.
	 */
	private UnirestInstance getRestClient() {
		Config newConfig = new Config()
				.enableCookieManagement(false);

		return new UnirestInstance(newConfig);
	}

	@Override
	public List<CalSyncInfo> getSyncInfos(BasicAuth auth, String caldavUrl) throws Exception {
		// Asks for display name, ctag and sync token; with Depth 1 the server answers for the URL
		// and for each member one level below it, so one call covers several collections.
		DavPropfindRequest propfindRequest = new DavPropfindRequest(
				new DavProp().withDisplay("").withGetctag("").withSyncToken(""));
		String propfindBody = XmlUtil.convertObjectToXmlString(propfindRequest, DavPropfindRequest.class);

		try (UnirestInstance restClient = getRestClient()) {
			HttpResponse<DavMultistatus> response = restClient.request("PROPFIND", caldavUrl)
				.basicAuth(auth.getUsername(), auth.getPassword())
				.header("Prefer", "return-minimal")
				.header("Depth", "1")
				.contentType("application/xml; charset=utf-8")
				.body(propfindBody)
				.asObject(rawResponse -> DavXmlUtil.readResponse(rawResponse));

			// A non-success status is thrown here and then rewrapped by the catch below together
			// with the request body.
			if (!response.isSuccess()) {
				throw new Exception(StringUtil.format("REST call not successful - status: {} {}",
						response.getStatus(), response.getStatusText()));
			}

			DavMultistatus result = response.getBody();
			// Only entries whose prop has a sync token are kept, since that token is what the sync
			// REPORT needs; a Depth 1 answer listing the parent plus three members, two of them
			// with tokens, gives two infos.
			List<DavResponse> relevantResponses =
					Streams.filter(result.getResponses(), resp -> resp.getPropstat().getProp().getSyncToken() != null);
			List<CalSyncInfo> syncInfos = new ArrayList<>(relevantResponses.size());
			for (DavResponse resp : relevantResponses) {
				String href = resp.getHref();
				DavProp prop = resp.getPropstat().getProp();
				String displayname = prop.getDisplayname();
				String getctag = prop.getGetctag();
				String syncToken = prop.getSyncToken();
				CalSyncInfo calSyncInfo = new CalSyncInfo(href, displayname, getctag, syncToken);
				syncInfos.add(calSyncInfo);
			}

			return syncInfos;
		} catch (Exception e) {
			throw new Exception("Failed to PROPFIND " + caldavUrl + " with body + " + propfindBody, e);
		}
	}

	@Override
	public CalSyncInfo getSyncInfo(BasicAuth auth, String caldavUrl) throws Exception {
		DavPropfindRequest propfindRequest = new DavPropfindRequest(
				new DavProp().withDisplay("").withGetctag("").withSyncToken(""));
		String propfindBody = XmlUtil.convertObjectToXmlString(propfindRequest, DavPropfindRequest.class);
		try (UnirestInstance restClient = getRestClient()) {
			// Depth 0 restricts the PROPFIND to the URL itself, so at most one entry is expected
			// to carry a token.
			HttpResponse<DavMultistatus> response = restClient.request("PROPFIND", caldavUrl)
					.basicAuth(auth.getUsername(), auth.getPassword())
					.header("Prefer", "return-minimal")
					.header("Depth", "0")
					.contentType("application/xml; charset=utf-8")
					.body(propfindBody).asObject( rawResponse -> DavXmlUtil.readResponse(rawResponse));

			if (!response.isSuccess()) {
				throw new Exception(StringUtil.format("REST call not successful - status: {} {}", response.getStatus(),
						response.getStatusText()));
			}

			DavMultistatus result = response.getBody();
			List<DavResponse> relevantResponses =
					Streams.filter(result.getResponses(), resp -> resp.getPropstat().getProp().getSyncToken() != null);
			// Zero or several token-bearing entries are rejected; this RuntimeException is caught
			// below and rewrapped as an Exception carrying the request body.
			if (relevantResponses.size() != 1) {
				System.out.println("relevantResponses:\n" + relevantResponses);
				throw new RuntimeException("expected 1 response with sync token, but got " + relevantResponses.size());
			}
			DavResponse resp = relevantResponses.get(0);
			String href = resp.getHref();
			DavProp prop = resp.getPropstat().getProp();
			String displayname = prop.getDisplayname();
			String getctag = prop.getGetctag();
			String syncToken = prop.getSyncToken();
			return new CalSyncInfo(href, displayname, getctag, syncToken);
		} catch (Exception e) {
			throw new Exception("Failed to PROPFIND " + caldavUrl + " with body + " + propfindBody, e);
		}
	}

	@Override
	public EventsToSyncResult getEventsToSync(BasicAuth auth, String caldavUrl, String syncToken) throws Exception {
		// Builds a sync-collection REPORT carrying the previous token and asking only for ETags;
		// the server answers with the members changed since that token plus a new token.
		DavSyncCollection syncCollection = new DavSyncCollection(syncToken, 1, new DavProp().withGetetag(""));
		String syncCollectionBody = XmlUtil.convertObjectToXmlString(syncCollection, DavSyncCollection.class);

		try (UnirestInstance restClient = getRestClient()) {
			HttpResponse<DavMultistatus> response = restClient.request("REPORT", caldavUrl)
				.basicAuth(auth.getUsername(), auth.getPassword())
				.header("Prefer", "return-minimal")
				.contentType("application/xml; charset=utf-8")
				.body(syncCollectionBody)
				.asObject(rawResponse -> DavXmlUtil.readResponse(rawResponse));
			if (!response.isSuccess()) {
				throw new Exception(StringUtil.format("REST call not successful - status: {} {}", response.getStatus(),
						response.getStatusText()));
			}

			DavMultistatus result = response.getBody();
			List<DavResponse> responses = result.getResponses();
			// The parsed list may be null, for example when nothing changed; treating it as empty
			// yields an empty result instead of a NullPointerException in the mapping below.
			if (responses == null) {
				responses = Collections.emptyList();
			}
			List<CalEventSyncInfo> eventSyncInfos = Streams.map(responses, resp -> (new CalEventSyncInfo(resp.getHref(),
					resp.getPropstat().getProp().getGetetag())));

			// The new token comes from the multistatus itself, not from any single response, and
			// is what the caller passes on the next call.
			String newSyncToken = result.getSyncToken();
			return new EventsToSyncResult(eventSyncInfos, newSyncToken);
		} catch (Exception e) {
			throw new Exception("Failed to REPORT " + caldavUrl + " with body + " + syncCollectionBody, e);
		}
	}

	@Override
	public EventsToSyncResult getAllEventsToSync(BasicAuth auth, String caldavUrl) throws Exception {
		// A calendar-query filtered to VEVENT components inside VCALENDAR lists every event href
		// with its ETag, independent of any earlier sync token.
		CaldavCalendarQuery calQuery = new CaldavCalendarQuery(new DavProp().withGetetag(""),
				new CaldavFilter(new CaldavCompFilter("VCALENDAR", new CaldavCompFilter("VEVENT"))));
		String calQueryBody = XmlUtil.convertObjectToXmlString(calQuery, CaldavCalendarQuery.class);

		try (UnirestInstance restClient = getRestClient()) {
			HttpResponse<DavMultistatus> response = restClient.request("REPORT", caldavUrl)
				.basicAuth(auth.getUsername(), auth.getPassword())
				.header("Prefer", "return-minimal")
				.header("Depth", "1")
				.contentType("application/xml; charset=utf-8")
				.body(calQueryBody)
				.asObject(rawResponse -> DavXmlUtil.readResponse(rawResponse));
			if (!response.isSuccess()) {
				throw new Exception(StringUtil.format("REST call not successful - status: {} {}", response.getStatus(),
						response.getStatusText()));
			}

			DavMultistatus result = response.getBody();
			List<DavResponse> responses = result.getResponses();
			if (responses == null) {
				responses = Collections.emptyList();
			}
			List<CalEventSyncInfo> eventSyncInfos = Streams.map(responses, resp -> (new CalEventSyncInfo(resp.getHref(),
					resp.getPropstat().getProp().getGetetag())));
			// A calendar-query carries no sync token, so the result's token is null; incremental
			// sync afterwards needs a fresh token from getSyncInfo.
			return new EventsToSyncResult(eventSyncInfos, null);
		} catch (Exception e) {
			throw new Exception("Failed to REPORT " + caldavUrl + " with body + " + calQueryBody, e);
		}
	}

	@Override
	public GetEventsResult getEvents(BasicAuth auth, String caldavUrl, List<String> hrefs, GetEventsOptions options)
			throws Exception {
		if (options == null) {
			options = new GetEventsOptions();
		}
		// A calendar-multiget fetches ETag and calendar data for exactly the listed hrefs in one
		// REPORT.
		CaldavCalendarMultiget calQuery = new CaldavCalendarMultiget(
				new DavProp().withGetetag("").withCalendarData(""), hrefs);
		String calQueryBody = XmlUtil.convertObjectToXmlString(calQuery, CaldavCalendarMultiget.class);

		try (UnirestInstance restClient = getRestClient()) {
			HttpResponse<DavMultistatus> response = restClient.request("REPORT", caldavUrl)
					.basicAuth(auth.getUsername(), auth.getPassword())
					.header("Prefer", "return-minimal")
					.header("Depth", "1")
					.contentType("application/xml; charset=utf-8")
					.body(calQueryBody)
					.asObject( rawResponse -> DavXmlUtil.readResponse(rawResponse));
			if (!response.isSuccess()) {
				throw new Exception(StringUtil.format("REST call not successful - status: {} {}", response.getStatus(),
						response.getStatusText()));
			}

			DavMultistatus result = response.getBody();
			List<DavResponse> responses = result.getResponses();
			if (responses == null) {
				responses = Collections.emptyList();
			}
			// Each response becomes one CalEvent of href, ETag and iCalendar text, in the order
			// the server lists them.
			List<CalEvent> events = Streams.map(responses,
					resp -> new CalEvent(resp.getHref(), resp.getPropstat().getProp().getGetetag(),
							resp.getPropstat().getProp().getCalendarData()));
			return new GetEventsResult(events);
		} catch (Exception e) {
			throw new Exception("Failed to REPORT " + caldavUrl + " with body + " + calQueryBody, e);
		}
	}

	@Override
	public PutEventResult putEvent(BasicAuth auth, String caldavUrl, CalEvent calEvent, PutEventOptions options)
			throws Exception {
		if (options == null) {
			options = new PutEventOptions();
		}
		String ical = calEvent.getICal();

		// resolve the event href relative to the calendar URL
		URL url = new URL(caldavUrl);
		// An absolute href replaces the path of caldavUrl, a relative one is resolved against its
		// last slash: with a URL ending in /cal/, both /cal/a.ics and a.ics resolve to
		// .../cal/a.ics, but with one ending in /cal, a.ics resolves to .../a.ics. A malformed URL
		// throws here, outside the try, so it is not rewrapped.
		url = new URL(url, calEvent.getHref());
		String hrefUrl = url.toString();

		try (UnirestInstance restClient = getRestClient()) {

			// The body is the event's iCalendar text sent as text/calendar; asEmpty skips reading
			// a response body since only the status and headers are used.
			HttpResponse<?> response = restClient.put(hrefUrl).basicAuth(auth.getUsername(), auth.getPassword())
				.contentType("text/calendar; charset=utf-8")
				.header("Prefer", "return-minimal")
				.header("Depth", "1")
				.body(ical)
				.asEmpty();

			if (!response.isSuccess()) {
				throw new Exception(StringUtil.format("REST call not successful - status: {} {}", response.getStatus(),
						response.getStatusText()));
			}

			Headers headers = response.getHeaders();
			List<String> etagList = headers.get("ETag");
			// A missing ETag header leaves etag null rather than failing, and CalSync.putEvent
			// uses that null to decide whether to read the event back; if several values are sent,
			// only the first is kept.
			String etag = (etagList == null || etagList.isEmpty()) ? null : etagList.get(0);
			// The sync info keeps the href as the caller gave it, not the resolved absolute URL.
			CalEventSyncInfo sync = new CalEventSyncInfo(calEvent.getHref(), etag);
			return new PutEventResult(sync);
		} catch (Exception e) {
			throw new Exception("Failed to PUT " + caldavUrl + " with body + " + ical, e);
		}

	}
}
