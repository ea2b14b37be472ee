package de.dfki.commons.string;

import org.junit.Assert;
import org.junit.Test;

public class HtmlToPlainTextTest {

    @Test
    public void blocksInAWrapperAreSeparated() {
        Assert.assertEquals("Title\n\nOne.\n\nTwo.",
                HtmlToPlainText.convert("<div>\n  <h2>Title</h2>\n  <p>One.</p>\n  <p>Two.</p>\n</div>"));
    }

    @Test
    public void spaceBetweenInlineElementsIsKept() {
        Assert.assertEquals("bold italic", HtmlToPlainText.convert("<p><b>bold</b> <i>italic</i></p>"));
    }
}
