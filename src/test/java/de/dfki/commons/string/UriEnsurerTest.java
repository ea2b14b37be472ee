package de.dfki.commons.string;

import de.dfki.commons.string.UriEnsurer.UriEnsureResult;

import org.junit.Assert;
import org.junit.Test;

public class UriEnsurerTest {

    @Test
    public void ensureUri() {
        Assert.assertEquals(new UriEnsureResult("http://example.org/a?b=c#d", true, false, null),
                UriEnsurer.ensureUri("http://example.org/a?b=c#d"));
        // spaces, brackets, braces and angle brackets are escaped when the text does not parse
        Assert.assertEquals(new UriEnsureResult("file:/C:/Users/Alpha%20und%20Beta", true, true, null),
                UriEnsurer.ensureUri("file:/C:/Users/Alpha und Beta"));
        Assert.assertEquals(new UriEnsureResult("pimo:ilv#hatOrganisation%3C45%3E%5B1%5D%7Bx%7D", true, true, null),
                UriEnsurer.ensureUri("pimo:ilv#hatOrganisation<45>[1]{x}"));
        Assert.assertTrue(UriEnsurer.checkUriOk("file:/C:/Users/Alpha%20und%20Beta"));
        Assert.assertFalse(UriEnsurer.checkUriOk("file:/C:/Users/Alpha und Beta"));
    }

    @Test
    public void unrepairableUriGivesTheError() {
        UriEnsureResult result = UriEnsurer.ensureUri("mailto:");
        Assert.assertFalse(result.ok());
        Assert.assertFalse(result.changed());
        Assert.assertNull(result.uri());
        Assert.assertTrue(result.error(), result.error().startsWith("(java.lang.IllegalArgumentException) Expected scheme-specific part"));
        // a stray percent sign is not escaped
        Assert.assertFalse(UriEnsurer.ensureUri("http://example.org/100% sure").ok());
    }
}
