/*
 * Models the CalDAV calendar-multiget request body for JAXB: a DAV: prop element naming what to
 * fetch, then one DAV: href element per resource path. Field access binds the private fields
 * directly, so the getters and setters play no part in marshalling.
 */
package de.dfki.commons.cal.xml;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "calendar-multiget", namespace = "urn:ietf:params:xml:ns:caldav")
@XmlAccessorType(XmlAccessType.FIELD)
public class CaldavCalendarMultiget {

	@XmlElement(name = "prop", namespace = "DAV:")
	private DavProp prop;

	/**
	 * Each list entry becomes its own href element directly under the root, with no wrapper; a
	 * null or empty list writes none.
	 */
	@XmlElement(name = "href", namespace = "DAV:")
	private List<String> hrefs;

	public CaldavCalendarMultiget() {
	}

	public CaldavCalendarMultiget(DavProp prop, List<String> hrefs) {
		this.prop = prop;
		this.hrefs = hrefs;
	}

	@Override
	public String toString() {
		return "{prop: " + this.prop + ", hrefs: " + this.hrefs + "}";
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
	 * @return the hrefs
	 */
	public List<String> getHrefs() {
		return hrefs;
	}

	/**
	 * @param hrefs the hrefs to set
	 */
	public void setHrefs(List<String> hrefs) {
		this.hrefs = hrefs;
	}
}
