/*
 * Models the WebDAV sync-collection request body for JAXB: a sync token, a sync level and the
 * properties to return. There are no getters or setters, so only marshalling and toString read the
 * fields.
 */
package de.dfki.commons.cal.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "sync-collection", namespace = "DAV:")
@XmlAccessorType(XmlAccessType.FIELD)
public class DavSyncCollection {

	@XmlElement(name = "sync-token", namespace = "DAV:")
	private String syncToken;

	/**
	 * As a primitive, it is always written, and it defaults to 0 after the no-argument
	 * constructor.
	 */
	@XmlElement(name = "sync-level", namespace = "DAV:")
	private int syncLevel;

	@XmlElement(name = "prop", namespace = "DAV:")
	private DavProp prop;

	public DavSyncCollection() {
	}

	public DavSyncCollection(String syncToken, int syncLevel, DavProp prop) {
		this.syncToken = syncToken;
		this.syncLevel = syncLevel;
		this.prop = prop;
	}

	@Override
	public String toString() {
		return "{syncToken: '" + this.syncToken + "', syncLevel: " + this.syncLevel + ", prop: " + this.prop + "}";
	}
}
