/*
 * Wraps a single DavProp as the prop child of a DAV: propstat element; it has no root-element
 * annotation, so it is only bound nested inside an enclosing element.
 */
package de.dfki.commons.cal.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class DavPropstat {

	@XmlElement(name = "prop", namespace = "DAV:")
	private DavProp prop;

	public DavPropstat() {
	}

	public DavPropstat(DavProp prop) {
		this.prop = prop;
	}

	@Override
	public String toString() {
		return "{prop: " + this.prop + "}";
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
}
