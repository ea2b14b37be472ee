package de.dfki.commons.cal.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Holds the top comp-filter of a query, the filter element of a calendar-query.
 */
@XmlRootElement(name = "filter", namespace = "urn:ietf:params:xml:ns:caldav")
@XmlAccessorType(XmlAccessType.FIELD)
public class CaldavFilter {

	@XmlElement(name = "comp-filter", namespace = "urn:ietf:params:xml:ns:caldav")
	private CaldavCompFilter compFilter;

	public CaldavFilter() {
	}

	public CaldavFilter(CaldavCompFilter compFilter) {
		this.compFilter = compFilter;
	}

	@Override
	public String toString() {
		return "{compFilter: " + this.compFilter + "}";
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
