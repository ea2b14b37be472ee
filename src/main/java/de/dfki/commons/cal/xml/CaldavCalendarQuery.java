/*
 * Models the CalDAV calendar-query request body for JAXB: a DAV: prop element selecting the
 * returned properties and a CalDAV filter element narrowing the matched resources.
 */
package de.dfki.commons.cal.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "calendar-query", namespace = "urn:ietf:params:xml:ns:caldav")
@XmlAccessorType(XmlAccessType.FIELD)
public class CaldavCalendarQuery {

	@XmlElement(name = "prop", namespace = "DAV:")
	private DavProp prop;

	/**
	 * Package-private, yet still bound, because field access covers every non-static,
	 * non-transient field whatever its visibility.
	 */
	@XmlElement(name = "filter", namespace = "urn:ietf:params:xml:ns:caldav")
	CaldavFilter filter;

	public CaldavCalendarQuery() {
	}

	public CaldavCalendarQuery(DavProp prop, CaldavFilter filter) {
		this.prop = prop;
		this.filter = filter;
	}

	/**
	 * Absent parts print as null, e.g. {prop: null, filter: null} after the no-argument
	 * constructor.
	 */
	@Override
	public String toString() {
		return "{prop: " + this.prop + ", filter: " + this.filter + "}";
	}

	/**
	 * @return the prop
	 */
	public DavProp getProp() {
		return prop;
	}

	/**
	 * @param prop the prop to set
	 */
	public void setProp(DavProp prop) {
		this.prop = prop;
	}

	/**
	 * @return the filter
	 */
	public CaldavFilter getFilter() {
		return filter;
	}

	/**
	 * @param filter the filter to set
	 */
	public void setFilter(CaldavFilter filter) {
		this.filter = filter;
	}
}
