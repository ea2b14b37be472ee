package de.dfki.commons.string;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

/**
 * Converts HTML to plain text using Jsoup's DOM parser.
 * Walks the DOM tree and:
 * - Strips all HTML tags
 * - Converts block elements into proper line breaks
 * - Converts <li> items into " - " or "1. " prefixed lines
 * - Skips content inside <head>, <style>, <script>
 * - Decodes HTML entities (&amp; → &, &lt; → <, etc.)
 *
 * Returns null if input is null, otherwise the plain text result.
 */
public class HtmlToPlainText {

    /**
     * Convert HTML string to plain text.
     * @param html the HTML content (can be null)
     * @return plain text, or null if input was null
     */
    public static String convert(String html) {
        if (html == null) return null;

        Document doc = Jsoup.parse(html);
        StringBuilder out = new StringBuilder();

        // Starting with false makes the first top-level block emit "\n\n", which the final trim
        // removes.
        convertNode(doc.body(), out, /* insideBlock= */ false);

        String result = out.toString();

        // Trim leading/trailing whitespace
        return result.trim();
    }

    /** useful for pre, code */
    public static String convertWithTabSpaces(String html, int spacesPerTab) {
        if (html == null) return null;
        // Tabs are replaced before parsing. Math.max guarantees at least one space per tab, so
        // zero or negative values never delete tabs.
        html = html.replaceAll("\t", " ".repeat(Math.max(spacesPerTab, 1)));
        return convert(html);
    }

    /**
     * Appends the plain text of node to out. insideBlock is true once any block or li ancestor has
     * been entered, so only the outermost block of a run starts a paragraph.
     */
    private static void convertNode(Node node, StringBuilder out, boolean insideBlock) {
        if (node instanceof Element el) {
            String tag = el.tagName();

            // Handle <li> before block check — we need parent context for numbering
            if (tag.equals("li")) {
                Element parent = el.parent();
                if ("ul".equals(parent.tagName())) {
                    out.append("  - ");
                } else if ("ol".equals(parent.tagName())) {
                    // The number is 1 plus the count of li siblings before this one, so other
                    // children of the ol are not counted; the third li gets "3. ".
                    int index = 1;
                    for (Element sibling : parent.children()) {
                        if (sibling.equals(el)) break;
                        if ("li".equals(sibling.tagName())) index++;
                    }
                    out.append("  ").append(index).append(". ");
                }
                for (Node child : el.childNodes()) {
                    convertNode(child, out, true);
                }
                // newline after li, except for last
                Element lastLi = null;
                // Only the last li of the parent skips the newline, so the list's next top-level
                // block adds the blank line itself rather than leaving an extra one.
                for (Element child : parent.children()) {
                    if ("li".equals(child.tagName())) lastLi = child;
                }
                if (lastLi != el) out.append("\n");
                return;
            }

            // Block elements add line breaks
            if (isBlockElement(tag)) {
                // A block nested in another block breaks only after earlier content of its parent;
                // "<blockquote><p>x</p></blockquote>" yields one "\n\n" before x, not two.
                Node prev = el.previousSibling();
                while (prev instanceof TextNode t && t.isBlank()) prev = prev.previousSibling();
                if (!insideBlock || prev != null) {
                    out.append("\n\n");
                }
                for (Node child : el.childNodes()) {
                    convertNode(child, out, true);
                }
                return;
            }

            if (tag.equals("br")) {
                out.append("\n");
                return;
            }

            if (isSkippableElement(tag)) {
                return;
            }

            // Default: just recurse into children
            for (Node child : el.childNodes()) {
                convertNode(child, out, insideBlock);
            }
        } else if (node instanceof TextNode tn) {
            String text = tn.text(); // already decoded by Jsoup parser
            // Turn internal newlines into spaces but preserve the content
            text = text.replaceAll("\\r?\\n", " ");
            // Whitespace-only text nodes are dropped, so the indentation and newlines between tags
            // in the source never reach the output; only between two inline elements one space is kept.
            if (!text.isBlank()) {
                out.append(text);
            } else if (isInline(tn.previousSibling()) && isInline(tn.nextSibling())) {
                out.append(" ");
            }
        }
    }

    private static boolean isBlockElement(String tag) {
        return tag.equals("p") || tag.equals("h1") || tag.equals("h2")
            || tag.equals("h3") || tag.equals("h4") || tag.equals("h5")
            || tag.equals("h6") || tag.equals("blockquote") || tag.equals("div")
            || tag.equals("ul") || tag.equals("ol")
            || tag.equals("section") || tag.equals("article")
            || tag.equals("header") || tag.equals("footer")
            || tag.equals("pre");
    }

    private static boolean isInline(Node node) {
        return node instanceof Element el && !isBlockElement(el.tagName()) && !isSkippableElement(el.tagName())
            && !el.tagName().equals("li") && !el.tagName().equals("br");
    }

    private static boolean isSkippableElement(String tag) {
        return tag.equals("head") || tag.equals("style") || tag.equals("script")
            || tag.equals("meta") || tag.equals("link");
    }

    // --- Self-tests ---
    public static void main(String[] args) {
        String html = """
            <h1>Title</h1>
            <p>First paragraph.</p>
            <p>Second paragraph.</p>
            <ul>
              <li>Task &amp; Goal A</li>
              <li>Task B</li>
              <li>Task C</li>
            </ul>
            <ol>
              <li>Step one</li>
              <li>Step two</li>
            </ol>
            <blockquote><p>Quoted text.</p></blockquote>
            <p>Final paragraph with <em>emphasis</em> and <strong>bold</strong>.</p>""".stripIndent();

        String result = HtmlToPlainText.convert(html);
        System.out.println("--- actual output ---");
        System.out.println(result);

        // Stripped to match convert, which trims its result.
        String expected = """
            Title

            First paragraph.

            Second paragraph.

              - Task & Goal A
              - Task B
              - Task C

              1. Step one
              2. Step two

            Quoted text.

            Final paragraph with emphasis and bold.
            """.stripIndent().strip();

        // Null input returns null
        String nullResult = HtmlToPlainText.convert(null);
        if (nullResult == null) {
            System.out.println("\u001B[32mPASS: convert(null) returns null\u001B[0m");
        } else {
            System.out.println("\u001B[31mFAIL: convert(null) returned non-null\u001B[0m");
        }

        if (result.equals(expected)) {
            System.out.println("\u001B[32mPASS: output matches expected\u001B[0m");
        } else {
            System.out.println("\u001B[31mFAIL: output differs\u001B[0m");
        }
    }
}
