package de.dfki.commons.string;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

/**
 * Convert html into readable plain text
 */
public class HtmlToPlainText
{
	public static String convert(String html)
    {	if (html == null) {return null;}
		Document doc = Jsoup.parse(html);
        StringBuilder out = new StringBuilder();
        convertNode(doc.body(), out, false);
        String result = out.toString().trim();
        // In multiline mode, spaces before each line break are removed, e.g. "Task B  \nTask C"
        // becomes "Task B\nTask C". The trim before this removes the "\n\n" emitted ahead of the
        // first block.
        result = result.replaceAll("(?m) +\\n", "\n");
        return result;
    }
    
    /** useful for pre, code */
    public static String convertWithTabSpaces(String html, int spacesPerTab)
    {	
    	if (html == null) {return null;}
    	// Tabs are replaced before parsing. Math.max guarantees at least one space per tab, so
    	// zero or negative values never delete tabs.
    	html = html.replaceAll("\t", " ".repeat( Math.max(spacesPerTab, 1) ));
    	return convert(html);
    }
    
    /**
     * insideBlock means an enclosing block has already emitted its separator. Nested blocks, such
     * as p inside blockquote or li content, therefore add no second blank line.
     */
    private static void convertNode(Node node, StringBuilder out, boolean insideBlock) 
    {
    	if (node instanceof Element el) 
    	{
    		String tag = el.tagName();
		
    		// Handle list items — check parent list type
    		if (tag.equals("li"))
    		{		
    			var parent = el.parent();
    			if ("ul".equals(parent.tagName())) 
    			{
    				out.append("  - ");
    			} 
    			else
    			if ("ol".equals(parent.tagName())) 
    			{	
    				// Find the index of this li among sibling li elements
    				int index = 1;
				
    				// The index is 1 plus the number of li siblings before this one, so the third
    				// li gets "3." and non-li siblings are not counted. An li under neither ul nor
    				// ol gets no marker.
    				for (Element sibling : parent.children()) 
    				{
    					if (sibling.equals(el)) break;
    					if ("li".equals(sibling.tagName())) index++;
    				}
				
    				out.append("  ").append(index).append(". ");
    			}
			
    			for (var child : el.childNodes()) 
    			{
    				convertNode(child, out, true);
    			}
			
    			// Every li except the last li of its parent ends with a newline. The list
    			// therefore adds no trailing break, and the next block's "\n\n" leaves exactly one
    			// blank line.
    			Element lastLi = null;
    			for (var child : parent.children()) 
    			{
    				if ("li".equals(child.tagName())) lastLi = child;
    			}
    			if (lastLi != el) 
    			{
    				out.append("\n");
    			}
    			return;
    		}
		
    		// Block-level elements
    		if (isBlockElement(tag))
    		{
    			if (!insideBlock) 
    			{
    				out.append("\n\n");
    			}
    			for (var child : el.childNodes())
    			{
    				convertNode(child, out, true);
    			}
    			return;
    		}
		
    		// Line break
    		if (tag.equals("br"))
    		{	out.append("\n");
    			return;
    		}
		
    		// Skip certain elements (head, style, script, meta, link)
    		if (isSkippableElement(tag)) 
    		{
    			return;
    		}
		
    		// For all other elements (span, strong, em, a, code, etc.), process children inline
    		for (var child : el.childNodes()) 
    		{
    			convertNode(child, out, insideBlock);
    		}
    	} 
    	else
    	if (node instanceof TextNode tn) 
    	{
    		String text = tn.text();
    		// Replace line breaks with spaces
    		text = text.replaceAll("\\r?\\n", " ");
		
    		// Blank text nodes, such as the indentation between tags, are dropped. Non-blank text
    		// keeps its own spaces, so "with <em>emphasis</em>" keeps the space before "emphasis".
    		if (!text.isBlank()) 
    		{
    			out.append(text);
    		}
    	}
    }
	
    private static boolean isBlockElement(String tag)
    {	return switch (tag)
    	{
    		case "p", "h1", "h2", "h3", "h4", "h5", "h6",
    			 "blockquote", "div", "ul", "ol",
    			 "section", "article", "header", "footer", "pre" -> true;
    		default -> false;
    	};
    }
    
    /**
     * The children of these elements are never visited, so their text never appears in the output.
     */
    private static boolean isSkippableElement(String tag)
    {	return switch (tag)
    	{
    		case "head", "style", "script", "meta", "link" -> true;
    		default -> false;
    	};
    }
    
    /**
     * This is a self-check that prints PASS or FAIL and never throws on a mismatch.
     */
    public static void main(String[] args)
    {   String html = """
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

            String result = convert(html);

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

            // Print actual output for manual inspection
            System.out.println("--- actual output ---");
            System.out.println(result);
            
            String RED   = "\u001B[31m";
            String GREEN = "\u001B[32m";
            String RESET = "\u001B[0m";
            
            {	String nullResult = HtmlToPlainText.convert(null);
            	if (nullResult == null) System.out.println(GREEN+"PASS: convert(null) returns null"+RESET);
            	else System.out.println(RED+"FAIL: convert(null) returned non-null"+RESET);
            }
            
            // Compare with expected
            if (result.equals(expected)) System.out.println(GREEN+"PASS: output matches expected"+RESET);
            else                        System.out.println(RED+"FAIL: output differs"+RESET);
    }
}
