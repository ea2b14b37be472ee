/*
 * Unmarshals a DAV multistatus element with no responses through JAXB and checks that toString
 * gives an empty list, [], rather than failing.
 */
package de.dfki.commons.cal.xml;

import java.io.StringReader;

import javax.xml.bind.JAXB;

import org.junit.Assert;
import org.junit.Test;

public class DavMultistatusTest {

    @Test
    public void multistatusWithoutResponsesPrints() {
        DavMultistatus empty = JAXB.unmarshal(new StringReader("<multistatus xmlns=\"DAV:\"/>"), DavMultistatus.class);
        Assert.assertEquals("[]", empty.toString());
    }
}
