package de.dfki.commons.oauth;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Assert;
import org.junit.Test;

public class TokenGrantTest {

    private static final String TOKEN = "eyJhbGciOiJSUzI1NiJ9.eyJzdWIiOiIxMjM0NTY3ODkwIn0.c2lnbmF0dXJl";

    private final TokenGrant grant = new TokenGrant(TokenGrant.TokenType.BEARER, TOKEN, 3600,
            TokenGrant.Scope.openid);

    @Test
    public void jsonUsesTheRfc6749Keys() {
        JsonObject json = JsonParser.parseString(grant.toJsonString()).getAsJsonObject();
        Assert.assertEquals(4, json.size());
        Assert.assertEquals("Bearer", json.get("token_type").getAsString());
        Assert.assertEquals(TOKEN, json.get(TokenGrant.Key.access_token).getAsString());
        Assert.assertEquals(3600, json.get(TokenGrant.Key.expires_in).getAsLong());
        Assert.assertEquals("openid", json.get(TokenGrant.Key.scope).getAsString());
    }

    @Test
    public void toStringTruncatesTheAccessToken() {
        String s = grant.toString();
        Assert.assertTrue(s, s.startsWith("TokenGrant [token_type=Bearer, access_token=" + TOKEN.substring(0, 30)));
        Assert.assertTrue(s, s.endsWith(", expires_in=3600, scope=openid]"));
        Assert.assertFalse(s, s.contains(TOKEN.substring(0, 31)));
    }
}
