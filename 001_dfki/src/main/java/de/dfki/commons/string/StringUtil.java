package de.dfki.commons.string;

import de.dfki.commons.error.ErrorUtil;

import java.awt.Point;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BiFunction;

import org.apache.commons.lang3.function.TriFunction;

public class StringUtil
{
	public final static String[] URL_ENCODE_KEEP_MAILCHARS = new String[] { ":", "@" };
	public final static String[] URL_ENCODE_KEEP_CONTACT_CHARS = new String[] { ":", "+", "(", ")" };
	
	/**
	 * create a string that consists of n times space: "   "
	 */
	public static String spaces(int n)
	{	return chars(' ',n);	
	}
	
	/**
	 * create a string that consists of n times the given char: "XXX"
	 */
	public static String chars(char ch, int n)
	{	String s="";
		// Returns "" when n is zero or negative.
		for (int i=0;i<n;i++)
		{	s+=ch;
		}
		return s;
	}
	
	/**
	 * protected==not destroy given strings, e.g. ":"
	 */
	public static String protectedUrlEncode(String s, String... keep)
	{	if (s==null) return null;
	
		// A null keep array is treated as no kept strings.
		if (keep==null || keep.length==0) keep=new String[0];
		String[] encodedKeeps = new String[keep.length];

		for (int i=0;i<keep.length;i++)
		{	String enc = URLEncoder.encode(keep[i], StandardCharsets.UTF_8);
			encodedKeeps[i] = enc;
		}
		
		// URLEncoder uses form encoding, which turns a space into '+' and a literal '+' into
		// "%2B". Replacing '+' therefore hits only spaces, and it must run before kept strings are
		// restored, or a restored '+' would become "%20".
		String result = URLEncoder.encode(s, StandardCharsets.UTF_8);
		result=result.replaceAll("\\+", "%20");

		// Each encoded kept string is turned back, e.g. "%3A" becomes ":". With
		// URL_ENCODE_KEEP_MAILCHARS, "a b:c" becomes "a%20b:c".
		for (int i=0;i<keep.length;i++)
		{	result=result.replace(encodedKeeps[i], keep[i]);
		}
			
		return result;
	}

	/** return: null or String.valueOf(o) */
	public static String toStringOrNull(Object o)
	{	if (o==null) return null;
		return String.valueOf(o);
	}
	
	/**
	 * This is true only if the string is strictly longer than the abbreviation, every abbreviation
	 * char occurs in the string in the same order (case-insensitive), and the abbreviation
	 * contains no digit. For example, ("Dokument","dkm") is true. An empty abbreviation against a
	 * non-empty string is true.
	 */
	public static boolean isAbbreviation(String string, String abbrev)
	{
		if (string==null || abbrev==null) return false;
		if (string.length()<=abbrev.length()) return false;
		
		string=string.toLowerCase();
		abbrev=abbrev.toLowerCase();
		int pos=0;
		char[] sc = string.toCharArray();
		char[] abc = abbrev.toCharArray();
		// runs through string and check, if we find all chars in second string	
NEXT_ABBCHAR:	for (int i=0;i<abc.length;i++)
		{	char currentChar = abc[i];
			if ('0'<=currentChar && currentChar<='9') return false;
			// pos is never reset between abbreviation chars, which enforces the order.
			while (pos<sc.length)
			{	char ch = sc[pos++];
				if (ch==currentChar) 
				{	continue NEXT_ABBCHAR; 
				}
			}
			return false;
		}
		return true;
	}
	
	/** trim given strings from given string as often as possible*/
	public static String trim(String string, String... trimmable)
	{
		// The loop repeats until a whole pass changes nothing, e.g. trim("--x--","-") gives "x".
		// An empty trimmable string changes nothing, so the loop still ends.
		while(true)
		{	String temp=string;
			for (String t:trimmable)
			{	if (string.startsWith(t)) string=string.substring(t.length());
				if (string.endsWith(t)) string=string.substring(0,string.length()-t.length());
			}
			if (temp.equals(string)==false) continue;
			else 
			{
				return string;
			}
		}
	}
	
	/** null safe trim()
	 *  return: null or String.trim()
	 */
	public static String trim(String s)
	{	if (s==null) return null;
		return s.trim();
	}
	
	/** make a string shorter
	 * @param maxLength max number of chars (shorten longer strings and add three dots at the end)
	 */
	public static String crop(String s, int maxLength)
	{	if (s==null) return null;
		int len=s.length();
		if (len>maxLength)
		{	s=s.substring(0, maxLength-3) + "...";
		}
		return s;
	}
	

	/**
	 * @param indent is the prefix String to put in front of every line of text
	 * @param text is text with linefeed chars '\n' inside 
	 * @return indented String <pre>
	 * e.g. "She said:\n" + "Hello my darling.\n"  
	 *					  + "How are you?\n"
	 *					  + "I'm feeling lonely here"
     *					  + "\n"  // ending linefeed is kept, if exists
	 * </pre>
	 */
	public static String indent(String indent, String text, boolean alsoIndentFirstLine)
	{	boolean endsWithNewline = text.endsWith("\n");
		// split drops trailing empty strings, so a final "\n" is tracked separately in
		// endsWithNewline and re-added after the last line. Empty lines in the middle still get
		// the indent.
		String[] lines = text.split("\n");
		StringBuffer sb = new StringBuffer();
		for (int i=0;i<lines.length;i++)
		{	String line=lines[i];
			if (alsoIndentFirstLine || i>0) sb.append(indent); // no indentation of first line
			sb.append(line);
			if (i<lines.length-1   // no newline of last line,
				|| endsWithNewline) // except if it ends with newline
			{	sb.append("\n");
			}
		}
		return sb.toString();
	}
	
	
	public static boolean isEmpty(String s)
	{	return s==null || s.isEmpty();
	}
	
	public static boolean isNotEmpty(String s)
	{	return (s==null)==false && s.isEmpty()==false;
	}
	
	/* "" => ""
	 * null => null
	 * "hello" => "Hello"
	 * "(hello)" -> "(hello)"
	 */
	public static String firstCharToUpper(String s)
	{
		if (s==null || s.isEmpty()) return s;
		return (s.charAt(0)+"").toUpperCase() + s.substring(1); 
	}
	
	/* "" => ""
	 * null => null
	 * "Hello" => "hello"
	 * "(Hello)" -> "(Hello)"
	 */
	public static String firstCharToLower(String s)
	{
		if (s==null || s.isEmpty()) return s;
		return (s.charAt(0)+"").toLowerCase() + s.substring(1); 
	}
	
	/** toLowerCase() without throwing NullPointerException
	 * @return null or input.toLowerCase()
	 */
	public static String toLower(String s)
	{
		if (s==null || s.isEmpty()) return s;
		return s.toLowerCase();
	}
	
	/** toUpperCase() without throwing NullPointerException
	 * @return null or input.toUpperCase()
	 */
	public static String toUpper(String s)
	{
		if (s==null || s.isEmpty()) return s;
		return s.toUpperCase();
	}
	
	// --------------------- base64:
	
	public static String toBase64(String src) 
	{	if (src==null) return null;
		// Both directions use the platform default charset for the text. The round trip holds only
		// under the same default. Base64 output is ASCII, so decoding it as ISO_8859_1 is exact.
		byte[] encoded = Base64.getEncoder().encode(src.getBytes()); 
		return new String(encoded, StandardCharsets.ISO_8859_1);
		
	}
	/** inverse method for toBase64() */
	public static String fromBase64(String base64) 
	{	if (base64==null) return null;
        byte[] decoded = Base64.getDecoder().decode(base64.getBytes(StandardCharsets.ISO_8859_1));
        return new String(decoded);
	}

	
	// new format strings
	
	/** like slf4j format string: "int: {}, float: {}" including special treatment of last exception parameter
	 * @param args are the parameters for each placeholder in the formatStr. 
	 *        One last argument may be an Exception, in this case, this last exception is printed too.
	 */
	public static String format(String formatStr, Object... args)
	{	if (formatStr==null) formatStr="";
		StringBuffer sb=new StringBuffer();
		int len=formatStr.length();
		int argPos=0;
		int from=0;
		while(from<len)
		{	int pos = formatStr.indexOf("{}",from);
			if (pos<0) break;
			Object arg = args[argPos++];
			sb.append(formatStr.substring(from,pos));
			String argString=arg!=null?arg.toString():"null";
			sb.append(argString);
			from=pos+2;
		}
		if (from<len) sb.append(formatStr.substring(from,len));
		// When exactly one argument is left over after all placeholders and it is a Throwable, it
		// is appended, e.g. format("failed {}", id, ex). Fewer arguments than "{}" placeholders
		// throws ArrayIndexOutOfBoundsException.
		if (argPos==args.length-1 && args[argPos] instanceof Throwable)
		{	Throwable ex = (Throwable)args[argPos];
			sb.append(ErrorUtil.toStringShortest(ex));
		}
		return sb.toString();
	}
	
	/**
	 * @param formatter is called with 
	 *        	1) the part inside '{' and '}', 2) the argument at the position of that placeholder
	 *        	returns text for corresponding '{...}'-Part
	 * @param formatString "xxx {formatPart0} yyy {formatPart1}"
	 */
	public static String format(BiFunction<String,Object,String> formatter, String formatString, Object... objects)
	{	return format((s,i,argArray)->
		{	Object obj=argArray[i];
			return formatter.apply(s, obj);
		}, formatString, objects);
	}
	
	/** format with only one argument; formatter also receives the index of the placeholder.
	 *  Therefore the object can be used for every placeholder.
	 */
	@SuppressWarnings("unchecked")
	public static <T> String format(TriFunction<String,Integer,T,String> formatter, String formatString, T object)
	{	return format((s,i,objects)->
		{	T obj=(T)objects[0];
			return formatter.apply(s,i,obj);
		}
		, formatString, new Object[]{object});
	}
	
	/** format with only one argument. So lambda callback can be simpler
	 */
	public static <T> String format(BiFunction<String,T,String> formatter, String formatString, T object)
	{	return format((s,i,o)->
			{	return formatter.apply(s,o);
			}
			, formatString, object);
	}
	
	/**
	 * @param formatter TriFunction< formatPart, Integer placeholder_index, Object[] allArgs, String >
	 * @param formatString "xxx {formatPart0} yyy {formatPart1}"
	 * 
	 * Since the formatter gets all arguments, arguments can be used multiple times, e.g.
	 *  format(formatter, "1: {1}, 0: {0}", a, b)
	 */
	public static String format(TriFunction<String,Integer,Object[],String> formatter, String formatString, Object... objects)
	{	String s="";
		int i=0;
		int argIndex=-1;
		while(i<formatString.length())
		{	int brace = formatString.indexOf('{',i);
			if (brace<0) break;
			if (i<brace)
			{	s+=formatString.substring(i,brace);
			}
			int brace_end = formatString.indexOf('}',brace+1);
			if (brace_end<0)
			{	throw new RuntimeException("bad formatString: brace '{' misses ending '}': "+formatString);
			}
			String formatPart = formatString.substring(brace+1,brace_end);
			argIndex++;
			s+= formatter.apply(formatPart, argIndex, objects);
			i=brace_end+1;
		}
		if (i<formatString.length()) s+=formatString.substring(i);
		return s;
	}

	public record StringPart(String part, int fromIndex, int toIndex) {}


	/**
	 * @return (parts[i], nn, mm) with found index, so str.substring(nn, mm).equals(part) 
	 * @param parts
	 */
	public static StringPart findPart(String str, int startIndex, String... parts)
	{
		// Returns the earliest match over all parts. On a tie, the part listed first wins because
		// the comparison is strict. If nothing is found, the result is (null, -1, -1).
		StringPart found = new StringPart(null, -1, -1);
	
		for (String p:parts)
		{	int pos = str.indexOf(p, startIndex);
			if (pos>=0)
			{	if (found.part==null
					|| pos<found.fromIndex)
				{	found = new StringPart(p, pos, pos+p.length());
				}
			}
		}
		return found;
	}
	
	/**
	 * @return (parts[i], nn, mm) with found index, so str.substring(nn, mm).equals(part) 
	 * @param parts
	 */
	public static StringPart findLastPart(String str, int startIndex, String... parts)
	{
		StringPart found = new StringPart(null, -1, -1);
		
		for (String p:parts)
		{	int pos = str.lastIndexOf(p, startIndex);
			if (pos>=0)
			{	if (found.part==null
					|| pos>found.fromIndex)
				{	found = new StringPart(p, pos, pos+p.length());
				}
			}
		}
		return found;
	}

	/** 
	 * <pre> substringAround("hello darling", 6, 1, 3) -> " dar"</pre>
	 * @param index is anchor into the string
	 * @param extendLeft additional chars on the left of index to include in substring
	 * @param extendRight number of chars from index on to include in substring
	 */
	public static String substringAround(String str, int index, int extendLeft, int extendRight)
	{
		if (str==null) return null;
		// The range is clamped to the string. It is empty when extendRight is not positive or the
		// index is past the end.
		int fromIndex = Math.max(0, index-extendLeft);
		int toIndex = Math.min(str.length(), index+extendRight);
		if (toIndex<=fromIndex) return "";
		return str.substring(fromIndex, toIndex);
	}

	/**
	 * @return List String; with String from srcs: if src instanceof Iterable then the elements otherwise String.valueOf(src)
	 * @param srcs either more or less simple objects or other iterables...
	 */
	public static List<String> listOf(Object... srcs)
	{	List<String> result = new ArrayList<String>();
		for (Object src:srcs)
		{	
			// Flattening goes only one level deep. A null source, or a null element, becomes
			// "null".
			if (src instanceof Iterable<?> c)
			{
				c.forEach(o->result.add(String.valueOf(o)));
			}
			else result.add(String.valueOf(src));
		}
		return result;
	}
	


	
	/** compress an interval of two strings by their common prefix, e.g. ("1234","1256") -> "1234..56"
	 * @return from and until do have different length: from+" - "+until
	 * @return from equals until: from
	 */
	public static String compressStringInterval(String from, String until)
	{
		// ("1234","1256") keeps the common "12" and appends "34..56", giving "1234..56". Equal
		// strings return from unchanged.
		if (from.length() != until.length()) return from + " - " + until;
		String result="";
		int i=0;
		while(i<from.length() && from.charAt(i)==until.charAt(i))
		{
			result += from.charAt(i);
			i++;
		}
		if (i<from.length())
		{	result += from.substring(i) + ".." + until.substring(i);
		}
		return result;
	}

	// ----------- before, after

	/**
	 * <pre>
	 * before("eins_zwei_drei", "_") --> "eins"
	 * </pre>
	 * @return null or str.substring(0, posOf(cutHere)) 
	 */
	public static String before(String str, String cutHere)
	{	int pos = str.indexOf(cutHere);
		// Returns null if cutHere is absent. An empty cutHere matches at 0, so before gives "" and
		// after gives the whole string.
		return pos>=0 ? str.substring(0,pos) : null;
	}

	/**
	 * <pre>
	 * beforeLast("eins_zwei_drei", "_") --> "eins_zwei"
	 * </pre>
	 * @return null or str.substring(0, lastPosOf(cutHere)) 
	 */
	public static String beforeLast(String str, String cutHere)
	{	int pos = str.lastIndexOf(cutHere);
		return pos>=0 ? str.substring(0,pos) : null;
	}

	/**
	 * <pre>
	 * after("eins_zwei_drei", "_") --> "zwei_drei"
	 * </pre>
	 * @return null or str.substring(posOf(cutHere)+cutHere.length()) 
	 */
	public static String after(String str, String cutHere)
	{	int pos = str.indexOf(cutHere);
		return pos>=0 ? str.substring(pos+cutHere.length()) : null;
	}

	/**
	 * <pre>
	 * afterLast("eins_zwei_drei", "_") --> "drei"
	 * </pre>
	 * @return null or str.substring(lastPosOf(cutHere)+cutHere.length()) 
	 */
	public static String afterLast(String str, String cutHere)
	{	int pos = str.lastIndexOf(cutHere);
		return pos>=0 ? str.substring(pos+cutHere.length()) : null;
	}

	


	public static void main(String[] args) 
	{
		// ------------------- indent(... )
		
		String text =
				"Hello my darling.\n"  
			   +"How are you?\n"
			   +"I'm feeling lonely here\n"  // last linefeed is kept
			   ;
		
		String indentedText = StringUtil.indent(">  ", "She said:\n"+text, false);
		
		System.out.println(indentedText);

		
		
		// ------------------- format(String formatStr, Object... args)
		
		System.out.println(format("Hello {}, count to {}!","world",10));
		
		// ------------------- format(BiFunction<String,Object,String> formatter, String formatString, Object... objects)

		System.out.println(format((s, o)->
		{	if (s.equals("i")) return ((Integer)o).toString();
			if (s.equals("f")) return String.format("%.2f",((Double)o));
			return "???";
		}, "int: {i}, float: {f}", new Object[]{23, 3.1415}));

		BiFunction<String,Object,String> formatter=(s, o)->
		{	if (s.equals("i")) return ((Integer)o).toString();
			if (s.equals("f")) return String.format("%.2f",((Double)o));
			return "???";
		};
		System.out.println(format(formatter, "int: {i}, float: {f}", new Object[]{23,3.1415}));
		
		// ------------------- format(TriFunction<String,Integer,Object[],String> formatter, String formatString, Object... objects)
		
		System.out.println(format((s,i,objects)->
			{	Integer index = Integer.parseInt(s);
				Object obj=objects[index];
				return obj.toString();
			}, "1: {1}, 0: {0}", new Object[]{23,3.1415}));

		// ------------------- format(TriFunction<String,Integer,T,String> formatter, String formatString, T object)
		
		System.out.println(format((s,i,str)->
		{	String result=(i+1)+":";
			result+= switch(s)
			{	case "upper" -> str.toUpperCase();
				case "lower" -> str.toLowerCase();
				default -> str;
			};
			return result;
		}
		, "{}  {upper}  {lower}", "Hello"));
		
		// ------------------- format(BiFunction<String,T,String> formatter, String formatString, T object)

		System.out.println(format((s, point)->
		{	return switch (s) {
				case "x" -> ""+((int)point.getX());
				case "y" -> ""+((int)point.getY());
				default -> "???";
			
		};
		}, "({x}|{y})", new Point(3,4)));
		

		System.out.println();
		
		String str="eins_zwei_drei";
		String cut="_";
		
		System.out.println("str: "+str+" | cut: "+cut);
		
		System.out.println("before    : "+before(str, cut));
		System.out.println("beforeLast: "+beforeLast(str, cut));
		System.out.println("after     : "+after(str, cut));
		System.out.println("afterLast : "+afterLast(str, cut));

		System.out.println();
		System.out.println("crop('hello world', 10): "+ StringUtil.crop("hello world", 10));
	}

}
