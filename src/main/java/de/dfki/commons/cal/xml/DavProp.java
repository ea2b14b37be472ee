/*
 * Holds WebDAV and CalDAV property values as the prop element shared by the request and response
 * types. It has no root-element annotation, so it is only marshalled nested inside another
 * element. The with-methods each set one field and return the same instance for chaining, while
 * toString lists only the properties that are set.
 */
package de.dfki.commons.cal.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class DavProp {

	@XmlElement(name = "displayname", namespace = "DAV:")
	private String displayname;

	/**
	 * Unlike the other properties here, which are in DAV: or the CalDAV namespace, getctag is
	 * bound in the calendarserver.org namespace, so its element is written under a different
	 * namespace.
	 */
	@XmlElement(name = "getctag", namespace = "http://calendarserver.org/ns/")
	private String getctag;

	@XmlElement(name = "getetag", namespace = "DAV:")
	private String getetag;

	@XmlElement(name = "getcontenttype", namespace = "DAV:")
	private String getcontenttype;

	@XmlElement(name = "getlastmodified", namespace = "DAV:")
	private String getlastmodified;

	/**
	 * Same element name and namespace as the sync-token field of DavMultistatus, but here it sits
	 * inside prop.
	 */
	@XmlElement(name = "sync-token", namespace = "DAV:")
	private String syncToken;

	@XmlElement(name = "calendar-data", namespace = "urn:ietf:params:xml:ns:caldav")
	private String calendarData;

	/**
	 * Fluent setters mutate this instance rather than copying it, so a DavProp reused across
	 * requests keeps earlier values; e.g. new DavProp().withGetetag(a).withCalendarData(b) sets
	 * two fields on one object.
	 */
	public DavProp withDisplay(String displayname) {
		this.displayname = displayname;
		return this;
	}

	public DavProp withSyncToken(String syncToken) {
		this.syncToken = syncToken;
		return this;
	}

	public DavProp withGetctag(String getctag) {
		this.getctag = getctag;
		return this;
	}

	public DavProp withGetetag(String getetag) {
		this.getetag = getetag;
		return this;
	}

	public DavProp withCalendarData(String calendarData) {
		this.calendarData = calendarData;
		return this;
	}

	public DavProp withGetContenttype(String getcontenttype) {
		this.getcontenttype = getcontenttype;
		return this;
	}

	public DavProp withGetlastmodified(String getlastmodified) {
		this.getlastmodified = getlastmodified;
		return this;
	}

	/**
	 * Builds a comma-separated list of the non-null fields only, in a fixed order that differs
	 * from the field declaration order; the isEmpty check keeps a separator from appearing before
	 * the first entry. With displayname Work and getetag e1 set, it returns {displayname: 'Work',
	 * getetag: 'e1'}; with nothing set, it returns {}.
	 */
	@Override
	public String toString() {
		String s = "";
		if (this.displayname != null)
			s += (s.isEmpty() ? "" : ", ") + "displayname: '" + this.displayname + "'";
		if (this.getctag != null)
			s += (s.isEmpty() ? "" : ", ") + "getctag: '" + this.getctag + "'";
		if (this.getetag != null)
			s += (s.isEmpty() ? "" : ", ") + "getetag: '" + this.getetag + "'";
		if (this.syncToken != null)
			s += (s.isEmpty() ? "" : ", ") + "syncToken: '" + this.syncToken + "'";
		if (this.calendarData != null)
			s += (s.isEmpty() ? "" : ", ") + "calendarData: '" + this.calendarData + "'";
		if (this.getcontenttype != null)
			s += (s.isEmpty() ? "" : ", ") + "getcontenttype: '" + this.getcontenttype + "'";
		if (this.getlastmodified != null)
			s += (s.isEmpty() ? "" : ", ") + "getlastmodified: '" + this.getlastmodified + "'";
		return "{" + s + "}";
	}

	/**
	 * @return the displayname
	 */
	public String getDisplayname() {
		return displayname;
	}

	/**
	 * @param displayname the displayname to set
	 */
	public void setDisplayname(String displayname) {
		this.displayname = displayname;
	}

	/**
	 * @return the getctag
	 */
	public String getGetctag() {
		return getctag;
	}

	/**
	 * @param getctag the getctag to set
	 */
	public void setGetctag(String getctag) {
		this.getctag = getctag;
	}

	/**
	 * @return the syncToken
	 */
	public String getSyncToken() {
		return syncToken;
	}

	/**
	 * @param syncToken the syncToken to set
	 */
	public void setSyncToken(String syncToken) {
		this.syncToken = syncToken;
	}

	/**
	 * @return the getetag
	 */
	public String getGetetag() {
		return getetag;
	}

	/**
	 * @param getetag the getetag to set
	 */
	public void setGetetag(String getetag) {
		this.getetag = getetag;
	}

	/**
	 * @return the calendarData
	 */
	public String getCalendarData() {
		return calendarData;
	}

	/**
	 * @param calendarData the calendarData to set
	 */
	public void setCalendarData(String calendarData) {
		this.calendarData = calendarData;
	}

	/**
	 * @return the getcontenttype
	 */
	public String getGetcontenttype() {
		return getcontenttype;
	}

	/**
	 * @param getcontenttype the getcontenttype to set
	 */
	public void setGetcontenttype(String getcontenttype) {
		this.getcontenttype = getcontenttype;
	}

	/**
	 * @return the getlastmodified
	 */
	public String getGetlastmodified() {
		return getlastmodified;
	}

	/**
	 * @param getlastmodified the getlastmodified to set
	 */
	public void setGetlastmodified(String getlastmodified) {
		this.getlastmodified = getlastmodified;
	}
}
