package de.dfki.commons.cal;

/**
 * User name and password sent as HTTP basic auth with every CalDAV request.
 */
public class BasicAuth {

	private String username;

	private String password;

	public BasicAuth(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
