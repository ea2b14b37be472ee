/*
 * Models a CalDAV comp-filter as a name attribute plus at most one nested comp-filter of the same
 * type, so filters form a single chain rather than a tree. JAXB marshals the chain recursively,
 * and toString prints it recursively.
 */
package de.dfki.commons.cal.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "calendar-query", namespace = "DAV:")
@XmlAccessorType(XmlAccessType.FIELD)
public class CaldavCompFilter {

	@XmlAttribute(name = "name")
	private String name;

	@XmlElement(name = "comp-filter", namespace = "urn:ietf:params:xml:ns:caldav")
	private CaldavCompFilter compFilter;

	public CaldavCompFilter() {
	}

	public CaldavCompFilter(String name) {
		this.name = name;
	}

	public CaldavCompFilter(String name, CaldavCompFilter compFilter) {
		this.name = name;
		this.compFilter = compFilter;
	}

	/**
	 * Recursion follows the chain; e.g. new CaldavCompFilter("VCALENDAR", new
	 * CaldavCompFilter("VEVENT")) prints {name: 'VCALENDAR', compFilter: {name: 'VEVENT',
	 * compFilter: null}}.
	 */
	@Override
	public String toString() {
		return "{name: '" + this.name + "', compFilter: " + this.compFilter + "}";
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the compFilter
	 */
	public CaldavCompFilter getCompFilter() {
		return compFilter;
	}

	/**
	 * @param compFilter the compFilter to set
	 */
	public void setCompFilter(CaldavCompFilter compFilter) {
		this.compFilter = compFilter;
	}
}
