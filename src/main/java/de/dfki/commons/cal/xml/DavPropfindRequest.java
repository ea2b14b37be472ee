/*
 * Models a WebDAV propfind request body for JAXB, writing one DAV: prop element per DavProp, in
 * list order.
 */
package de.dfki.commons.cal.xml;

import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "propfind", namespace = "DAV:")
@XmlAccessorType(XmlAccessType.FIELD)
public class DavPropfindRequest {

	@XmlElement(name = "prop", namespace = "DAV:")
	private List<DavProp> props;

	public DavPropfindRequest() {
	}

	public DavPropfindRequest(List<DavProp> props) {
		this.props = props;
	}

	/**
	 * Wraps the array with Arrays.asList, so the list is fixed-size and backed by the argument
	 * array; calling it with no arguments gives an empty list and no prop elements.
	 */
	public DavPropfindRequest(DavProp... props) {
		this(Arrays.asList(props));
	}

	@Override
	public String toString() {
		return "{props: " + this.props.toString() + "}";
	}

	/**
	 * @return the props
	 */
	public List<DavProp> getProps() {
		return props;
	}

	/**
	 * @param props the props to set
	 */
	public void setProps(List<DavProp> props) {
		this.props = props;
	}
}
