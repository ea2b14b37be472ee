package de.dfki.commons.http;

import java.lang.reflect.Proxy;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Assert;
import org.junit.Test;

public class ForwardOriginTest {

    /** A request that reached the server at http://backend:8080 with the given headers. */
    private static HttpServletRequest request(String... headerPairs) {
        Map<String, String> headers = new java.util.TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (int i = 0; i < headerPairs.length; i += 2)
            headers.put(headerPairs[i], headerPairs[i + 1]);
        return (HttpServletRequest) Proxy.newProxyInstance(ForwardOriginTest.class.getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getHeader": return headers.get((String) args[0]);
                        case "getScheme": return "http";
                        case "getServerName": return "backend";
                        case "getServerPort": return 8080;
                        default: throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    @Test
    public void originBehindAProxy() {
        ForwardOrigin forwarded = ForwardOrigin.from(request("Forwarded",
                "for=192.0.2.1;Proto=https;host=\"example.org:8443\", proto=http;host=inner"));
        Assert.assertEquals(new ForwardOrigin("https", "example.org", 8443), forwarded);
        Assert.assertEquals("https://example.org:8443", forwarded.toHttp());

        ForwardOrigin xForwarded = ForwardOrigin.from(request("X-Forwarded-Proto", "https",
                "X-Forwarded-Host", "example.org", "X-Forwarded-Port", "443"));
        Assert.assertEquals(new ForwardOrigin("https", "example.org", 443), xForwarded);
        Assert.assertEquals("https://example.org", xForwarded.toHttp());
        // a forwarded host that carries its port keeps it
        Assert.assertEquals("https://example.org:8443", ForwardOrigin.from(request("X-Forwarded-Proto", "https",
                "X-Forwarded-Host", "example.org:8443")).toHttp());

        Assert.assertEquals("http://backend:8080", ForwardOrigin.from(request()).toHttp());
    }

    @Test
    public void fieldsFallBackOneByOne() {
        // Forwarded without host: its proto stays, host comes from X-Forwarded-Host, port from the request
        Assert.assertEquals(new ForwardOrigin("https", "example.org", 8080), ForwardOrigin.from(request(
                "Forwarded", "proto=https", "X-Forwarded-Proto", "http", "X-Forwarded-Host", "example.org")));
        // blank headers count as missing; a malformed port is dropped and toHttp leaves it out
        ForwardOrigin badPort = ForwardOrigin.from(request("Forwarded", " ", "X-Forwarded-Host", "example.org",
                "X-Forwarded-Port", "x"));
        Assert.assertEquals(new ForwardOrigin("http", "example.org", null), badPort);
        Assert.assertEquals("http://example.org", badPort.toHttp());
    }

    @Test
    public void ipv6Hosts() {
        Assert.assertEquals(new ForwardOrigin("https", "2001:db8::1", 8443),
                ForwardOrigin.from(request("Forwarded", "proto=https;host=\"[2001:db8::1]:8443\"")));
        // without brackets several colons keep the whole text as host
        Assert.assertEquals(new ForwardOrigin("https", "2001:db8::1", null),
                ForwardOrigin.from(request("Forwarded", "proto=https;host=\"2001:db8::1\"")));
    }
}
