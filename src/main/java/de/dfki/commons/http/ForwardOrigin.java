/*
 * Works out the scheme, host and port a client used to reach this server through proxies, and
 * rebuilds them as a base URL. from reads the first element of the Forwarded header, then falls
 * back field by field to the X-Forwarded headers and then to the request's own values.
 * splitHostPort separates a port from the host and handles bracketed IPv6 addresses. toHttp leaves
 * out the port when it is null or the scheme's default.
 */
package de.dfki.commons.http;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public record ForwardOrigin(String scheme, String host, Integer port) {

	public String toHttp(){
		boolean isDefaultPort = port()==null || ("http".equals(scheme()) && port()==80) ||
				("https".equals(scheme()) && port()==443);
		if(isDefaultPort) {
			return String.format("%s://%s", scheme(), host());
		}else {
            return String.format("%s://%s:%d", scheme, host(), port());
        }
	}

	/**
	 * Matches one name=value pair. The value is either unquoted, stopping at ';', ',' or a quote,
	 * or a whole quoted string.
	 */
	private static final Pattern FORWARDED_PAIR =
			Pattern.compile("(?i)\\s*([^=;]+)=([^;,\"]+|\"[^\"]*\")\\s*");

	public static ForwardOrigin from(HttpServletRequest request) {
		 String proto = null;
		 String host = null;
		String forwarded = request.getHeader("Forwarded");
		if (forwarded != null && !forwarded.isBlank()) {
			// Only the first comma-separated element is used.
			String firstElement = forwarded.split(",")[0];
			Map<String,String> params = parseForwardedElement(firstElement);
			proto = params.get("proto");
			host  = params.get("host");
			// A complete Forwarded pair wins, and its port comes only from the host value. A
			// partial pair still takes precedence over the fallback headers below.
			if (proto != null && host != null) {
				return splitHostPort(proto, host);
			}
		}
		String protoHeader = firstNonNull(
				proto,
				request.getHeader("X-Forwarded-Proto"),
				request.getScheme()
		);
		String hostHeader = firstNonNull(
				host,
				request.getHeader("X-Forwarded-Host"),
				request.getServerName()
		);
		// The server port is always a non-blank string, so portHeader is never empty.
		String portHeader = firstNonNull(
				request.getHeader("X-Forwarded-Port"),
				String.valueOf(request.getServerPort())
		);
		// A host that carries its own port keeps it. Otherwise, for example, example.org with 8443
		// gives "example.org:8443".
		ForwardOrigin hostWithPort = splitHostPort(protoHeader, hostHeader);
		if (hostWithPort.port() != null) {
			return hostWithPort;
		}
		// An unbracketed IPv6 host such as ::1 still has several colons after joining, so it keeps
		// "::1:8080" as its host and gets no port.
		String combined = hostHeader + ":" + portHeader;
		return splitHostPort(protoHeader, combined);
	}

	private static Map<String,String> parseForwardedElement(String element) {
		Matcher m = FORWARDED_PAIR.matcher(element);
		Map<String,String> map = new HashMap<>();
		while (m.find()) {
			// Names are lowercased so that "Proto" and "proto" both match; a repeated name
			// overwrites the earlier value.
			String name  = m.group(1).toLowerCase();
			String value = stripQuotes(m.group(2));
			map.put(name, value);
		}
		return map;
	}

	private static ForwardOrigin splitHostPort(String scheme, String hostPort) {
		scheme   = scheme.trim();
		hostPort = hostPort.trim();

		// IPv6 in brackets
		if (hostPort.startsWith("[") && hostPort.contains("]")) {
			// For "[::1]:8080", the host becomes "::1" without brackets and ":8080" parses to
			// 8080.
			int closing = hostPort.indexOf(']');
			String ip   = hostPort.substring(1, closing);
			String after= hostPort.substring(closing + 1);
			Integer port = parsePort(after);	
			return new ForwardOrigin(scheme, ip, port);
		}

		// host:port or plain host
		int colonIdx = hostPort.lastIndexOf(':');
		// Exactly one colon is read as a port separator. A non-numeric port becomes null, but the
		// host is still cut at the colon.
		if (colonIdx > -1 && hostPort.indexOf(':') == colonIdx) {
			String host        = hostPort.substring(0, colonIdx);
			String portStr     = hostPort.substring(colonIdx + 1);
			Integer port       = parsePort(":" + portStr);
			return new ForwardOrigin(scheme, host, port);
		} else {
			// no port, or it's an IPv6 w/o brackets (multiple colons)
			return new ForwardOrigin(scheme, hostPort, null);
		}
	}

	private static String stripQuotes(String s) {
		if (s.length() >= 2 && s.charAt(0) == '"' && s.charAt(s.length()-1) == '"') {
			return s.substring(1, s.length()-1);
		}
		return s;
	}

	private static Integer parsePort(String maybeColonPort) {
		if (maybeColonPort == null || maybeColonPort.isEmpty()) {
			return null;
		}
		String clean = maybeColonPort.startsWith(":")
				? maybeColonPort.substring(1)
				: maybeColonPort;
		try {
			return Integer.parseInt(clean);
		} catch (NumberFormatException e) {
			return null; // ignore malformed
		}
	}

	/**
	 * Blank strings are skipped like nulls, and "" is returned when every candidate is blank.
	 */
	private static String firstNonNull(String... candidates) {
		for (String s : candidates) {
			if (s != null && !s.isBlank()) return s;
		}
		return "";
	}

}
