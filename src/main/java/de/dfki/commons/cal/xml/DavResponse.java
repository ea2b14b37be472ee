package de.dfki.commons.cal.xml;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * One DAV:response of a multistatus. A server answers each requested property in a propstat
 * grouped by status: the found ones under 200, the missing ones (as empty elements) under 404.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DavResponse {

	@XmlElement(name = "href", namespace = "DAV:")
	private String href;

	@XmlElement(name = "propstat", namespace = "DAV:")
	private List<StatusPropstat> propstats;

	public DavResponse() {
	}

	@Override
	public String toString() {
		return "{href: '" + this.href + "', propstat: " + getPropstat() + "}";
	}

	public String getHref() {
		return href;
	}

	/**
	 * The propstat with a 2xx status, i.e. the properties the server found. Without one (all
	 * missing, or a removed member in a sync report) it is an empty propstat whose props are null.
	 */
	public DavPropstat getPropstat() {
		if (propstats != null) {
			for (StatusPropstat propstat : propstats) {
				if (propstat.status != null && propstat.status.matches("\\S+\\s+2\\d\\d\\b.*")) {
					return propstat;
				}
			}
		}
		return new DavPropstat(new DavProp());
	}

	/**
	 * A propstat together with its status line, e.g. "HTTP/1.1 200 OK".
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	static class StatusPropstat extends DavPropstat {

		@XmlElement(name = "status", namespace = "DAV:")
		private String status;
	}
}
