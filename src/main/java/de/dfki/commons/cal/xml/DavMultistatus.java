package de.dfki.commons.cal.xml;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "multistatus", namespace = "DAV:")
@XmlAccessorType(XmlAccessType.FIELD)
public class DavMultistatus {

	@XmlElement(name = "response", namespace = "DAV:")
	private List<DavResponse> responses;

	/**
	 * Bound at multistatus level, beside the responses rather than inside a prop.
	 */
	@XmlElement(name = "sync-token", namespace = "DAV:")
	private String syncToken;

	public DavMultistatus() {
	}

	/**
	 * Leaves syncToken null, so set it through setSyncToken when needed.
	 */
	public DavMultistatus(List<DavResponse> responses) {
		this.responses = responses;
	}

	/**
	 * Prints only the responses and leaves out the sync token; no responses print as [].
	 */
	@Override
	public String toString() {
		return (this.responses != null) ? this.responses.toString() : "[]";
	}

	/**
	 * @return the responses
	 */
	public List<DavResponse> getResponses() {
		return responses;
	}

	/**
	 * @param responses the responses to set
	 */
	public void setResponses(List<DavResponse> responses) {
		this.responses = responses;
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
}
