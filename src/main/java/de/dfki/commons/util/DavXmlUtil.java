package de.dfki.commons.util;

import de.dfki.commons.cal.xml.DavMultistatus;

import javax.xml.bind.JAXB;

import kong.unirest.RawResponse;

/**
 * Reads WebDAV answers into their JAXB classes.
 */
public class DavXmlUtil {

	/**
	 * Unmarshals the body of a multistatus answer; a body that is no multistatus throws
	 * DataBindingException.
	 */
	public static DavMultistatus readResponse(RawResponse rawResponse) {
		return JAXB.unmarshal(rawResponse.getContent(), DavMultistatus.class);
	}
}
