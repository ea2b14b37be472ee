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

/**
 *  general string functions
 */
public class StringUtil
{
  /**
   * fromIndex is inclusive and toIndex exclusive; findPart and findLastPart return part null with
   * both indexes -1 when nothing matches.
   */
  public record StringPart(String part, int fromIndex, int toIndex)
  {

  }

  /**
   * Characters for protectedUrlEncode to leave unescaped, e.g. to keep "mailto:a@b" readable.
   */
  public static final String[] URL_ENCODE_KEEP_MAILCHARS = new String[]{":", "@"};
  public static final String[] URL_ENCODE_KEEP_CONTACT_CHARS = new String[]{":", "+", "(", ")"};

  public static String spaces(int n)
  {
    return chars(' ', n);
  }

  /**
   * n of zero or less gives the empty string.
   */
  public static String chars(char ch, int n)
  {
    String s = "";
    for (int i = 0; i < n; i++) {
      s += ch;
    }
    return s;
  }

  /**
   * URL encode the given string, thereby keeping escaping the keep-chars
   * Would be useful to convert a string to an URI. ATTENTION: if you want to keep a character it may not be part of the optional remaining URI elements
   *
   * @param s    string to encode
   * @param keep an array of mark-strings which should be keepen un-escaped in the encoding result
   * @return the encoded string
   */
  public static String protectedUrlEncode(String s, String... keep)
  {
    if (s == null) {
      return null;
    }
    if ((keep == null) || (keep.length == 0)) {
      keep = new String[0];
    }
    String[] encodedKeeps = new String[keep.length];
    for (int i = 0; i < keep.length; i++) {
      encodedKeeps[i] = URLEncoder.encode(keep[i], StandardCharsets.UTF_8);
    }

    // URLEncoder turns a space into "+" and a literal "+" into "%2B", so this replacement only
    // touches former spaces.
    String result = URLEncoder.encode(s, StandardCharsets.UTF_8).
            replaceAll("\\+", "%20");

    // This runs after the "+" step so a kept "+" is not turned into "%20". Example: "a b+c" with
    // keep "+" gives "a+b%2Bc", then "a%20b%2Bc", then "a%20b+c".
    for (int i = 0; i < keep.length; i++) {
      result = result.replace(encodedKeeps[i], keep[i]);
    }
    return result;
  }

  public static String toStringOrNull(Object o)
  {
    if (o == null) {
      return null;
    }
    return String.valueOf(o);
  }

  /**
   * @return true if the characters of abbrev occur in string in the same order (ignoring case)
   * and string is longer than abbrev; abbreviations containing digits are never accepted
   */
  public static boolean isAbbreviation(String string, String abbrev)
  {
    // Equal length is rejected, so a string is never an abbreviation of itself.
    if ((string == null) || (abbrev == null) || (string.length() <= abbrev.length())) {
      return false;
    }
    string = string.toLowerCase();
    abbrev = abbrev.toLowerCase();

    int pos = 0;
    char[] sc = string.toCharArray();
    char[] abc = abbrev.toCharArray();

    for (int i = 0; i < abc.length; i++) {
      char currentChar = abc[i];
      if (('0' <= currentChar) && (currentChar <= '9')) {
        return false;
      }

      boolean found = false;
      // pos is not reset between abbrev characters, so matches keep their order and each string
      // character is used once. Example: "sw" matches "software", "ws" does not.
      for (; pos < sc.length; ) {
        if (sc[pos++] == currentChar) {
          found = true;
          break;
        }
      }
      if (!found) {
        return false;
      }
    }

    return true;
  }

  /**
   * trim a string by removing autoamically different finding strings ("trimmable")
   *
   * @return the new string
   */
  public static String trim(String string, String... trimmable)
  {
    // Repeats until a full pass changes nothing, so repeated or alternating trimmables are all
    // removed. Example: trim("-+ab+-", "-", "+") gives "ab".
    while (true) {
      String temp = string;
      for (String t : trimmable) {
        if (string.startsWith(t)) {
          string = string.substring(t.length());
        }
        if (string.endsWith(t)) {
          string = string.substring(0, string.length() - t.length());
        }
      }

      if (temp.equals(string)) {
        return string;
      }
    }
  }

  public static String trim(String s)
  {
    if (s == null) {
      return null;
    }
    return s.trim();
  }

  /**
   * The result, "..." included, is exactly maxLength long, so maxLength must be at least 3
   * whenever cropping happens. Example: crop("hello world", 10) gives "hello w...".
   */
  public static String crop(String s, int maxLength)
  {
    if (s == null) {
      return null;
    }
    int len = s.length();
    if (len > maxLength) {
      s = s.substring(0, maxLength - 3) + "...";
    }
    return s;
  }

  public static String indent(String indent, String text, boolean alsoIndentFirstLine)
  {
    // split keeps trailing empty strings; the one after a final newline is left out and that
    // newline is restored from this flag.
    boolean endsWithNewline = text.endsWith("\n");
    String[] lines = text.split("\n", -1);
    int count = endsWithNewline ? lines.length - 1 : lines.length;
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < count; i++) {
      String line = lines[i];
      if (alsoIndentFirstLine || (i > 0)) {
        sb.append(indent);
      }
      sb.append(line);
      if ((i < (count - 1)) || endsWithNewline) {
        sb.append("\n");
      }
    }
    return sb.toString();
  }

  public static boolean isEmpty(String s)
  {
    return (s == null) || s.isEmpty();
  }

  public static boolean isNotEmpty(String s)
  {
    return (s != null) && !s.isEmpty();
  }

  public static String firstCharToUpper(String s)
  {
    if ((s == null) || s.isEmpty()) {
      return s;
    }
    return ("" + s.charAt(0)).toUpperCase() + s.substring(1);
  }

  public static String firstCharToLower(String s)
  {
    if ((s == null) || s.isEmpty()) {
      return s;
    }
    return ("" + s.charAt(0)).toLowerCase() + s.substring(1);
  }

  public static String toLower(String s)
  {
    if ((s == null) || s.isEmpty()) {
      return s;
    }
    return s.toLowerCase();
  }

  public static String toUpper(String s)
  {
    if ((s == null) || s.isEmpty()) {
      return s;
    }
    return s.toUpperCase();
  }

  /**
   * encode the bytes of the string (platform charset) as Base64
   *
   * @return the Base64 text, or null for null input
   */
  public static String toBase64(String src)
  {
    if (src == null) {
      return null;
    }
    // Uses the platform charset; fromBase64 uses it too, so a round trip holds only on one
    // platform setting.
    byte[] encoded = Base64.getEncoder().encode(src.getBytes());
    return new String(encoded, StandardCharsets.ISO_8859_1);
  }

  public static String fromBase64(String base64)
  {
    if (base64 == null) {
      return null;
    }
    byte[] decoded = Base64.getDecoder().decode(base64.getBytes(StandardCharsets.ISO_8859_1));
    return new String(decoded);
  }

  /**
   * Each "{}" takes the next argument in order; there must be at least as many arguments as
   * placeholders.
   */
  public static String format(String formatStr, Object... args)
  {
    if (formatStr == null) {
      formatStr = "";
    }

    StringBuffer sb = new StringBuffer();
    int argIndex = 0;

    int len = formatStr.length();
    int pos;
    int from = 0;
    while (from < len) {
      pos = formatStr.indexOf("{}", from);
      if (pos < 0) {
        // no more format paramerters
        break;
      }

      Object arg = args[argIndex++];

      sb.append(formatStr.substring(from, pos));
      String argString = (arg != null ? arg.toString() : "null");
      sb.append(argString);
      from = pos + 2;
    }
    if (from < len) {
      sb.append(formatStr.substring(from, len));
    }

    // a single remaining, unused Throwable argument is appended
    if ((argIndex == args.length - 1) && (args[argIndex] instanceof Throwable ex)) {
      sb.append(ErrorUtil.toStringShortest(ex));
    }
    
    return sb.toString();
  }

  public static String format(BiFunction<String, Object, String> formatter, String formatString, Object... objects)
  {
    // The i-th brace receives the i-th object, so there must be at least as many objects as
    // braces.
    return format((s, i, argArray) -> formatter.apply(s, argArray[i]), formatString, objects);
  }

  public static <T> String format(TriFunction<String, Integer, T, String> formatter, String formatString, T object)
  {
    // The single object is wrapped in a one-element array, so every brace receives the same
    // object.
    return format((TriFunction<String, Integer, Object[], String>) (s, i, objects) -> {
      T obj = (T) objects[0];
      return formatter.apply(s, i, obj);
    }, formatString, new Object[]{object});
  }

  /**
   * @param formatter    a function of type formatter( partString(String between the outer braces {} ), object )
   * @param formatString a string with format contents.
   *                     A part string within an arguments word is delimited by braces {}
   * @param object       the object to be written into every part
   * @return the formatted string
   */
  public static <T> String format(BiFunction<String, T, String> formatter, String formatString, T object)
  {
    return format((s, i, o) -> formatter.apply(s, o), formatString, object);
  }

  /**
   * @param formatter    a function of type formatter( partString(String between the outer braces {} ), argIndex, args[] )
   * @param formatString a string with format contents.
   *                     A part string within an arguments word is delimited by braces {}
   * @param args         Objects to replace the brace parts
   * @return the formatted string
   */
  public static String format(TriFunction<String, Integer, Object[], String> formatter, String formatString, Object... args)
  {
    // Braces are numbered from 0 in order of appearance; a part ends at the first '}', so braces
    // cannot nest. A '}' without an opening '{' is copied as is.
    String s = "";
    int i = 0;
    int argIndex = -1;
    while (i < formatString.length()) {
      int brace = formatString.indexOf('{', i);
      if (brace < 0) {
        break;
      }

      // copy the string before the brace
      if (i < brace) {
        s += formatString.substring(i, brace);
      }

      int braceEnd = formatString.indexOf('}', brace + 1);
      if (braceEnd < 0) {
        throw new RuntimeException("bad formatString: brace '{' misses ending '}': " + formatString);
      }
      String formatPart = formatString.substring(brace + 1, braceEnd);
      argIndex++;
      s += formatter.apply(formatPart, argIndex, args);
      i = braceEnd + 1;
    }
    if (i < formatString.length()) {
      s += formatString.substring(i);
    }
    return s;
  }

  /**
   * @return StringPart( the detected part, index(start) of the part in the string, index(end) of the part in the string )
   */
  public static StringPart findPart(String str, int startIndex, String... parts)
  {
    // The earliest match wins; on equal positions the part listed first is kept.
    StringPart found = new StringPart(null, -1, -1);
    for (String p : parts) {
      int pos = str.indexOf(p, startIndex);
      if ((pos >= 0) && ((found.part == null) || (pos < found.fromIndex))) {
        found = new StringPart(p, pos, pos + p.length());
      }
    }
    return found;
  }

  /**
   * @return StringPart( the detected part, index(start) of the part in the string, index(end) of the part in the string )
   */
  public static StringPart findLastPart(String str, int startIndex, String... parts)
  {
    // lastIndexOf looks at or before startIndex; the latest start wins, ties keep the part listed
    // first.
    StringPart found = new StringPart(null, -1, -1);
    for (String p : parts) {
      int pos = str.lastIndexOf(p, startIndex);
      if ((pos >= 0) && ((found.part == null) || (pos > found.fromIndex))) {
        found = new StringPart(p, pos, pos + p.length());
      }
    }
    return found;
  }

  /**
   * get a part of a string around a certain index position
   *
   * @param str         the complete string from which to cut a part
   * @param index       the index within the string
   * @param extendLeft  length before index
   * @param extendRight length after (including) index
   * @return a substring of str from the left part of index, with length = extendLeft and the part after (including) index
   * with length extendRight
   */
  public static String substringAround(String str, int index, int extendLeft, int extendRight)
  {
    if (str == null) {
      return null;
    }
    // Both ends are clamped to the string. Example: index 5, extendLeft 2, extendRight 3 gives the
    // range [3, 8).
    int fromIndex = Math.max(0, index - extendLeft);
    int toIndex = Math.min(str.length(), index + extendRight);
    if (toIndex <= fromIndex) {
      return "";
    }
    return str.substring(fromIndex, toIndex);
  }

  /**
   * Iterables are flattened one level; null and other objects go through String.valueOf, so null
   * becomes "null".
   */
  public static List<String> listOf(Object... srcs)
  {
    List<String> result = new ArrayList<>();
    for (Object src : srcs) {
      if (src instanceof Iterable c) {
        c.forEach(o -> result.add(String.valueOf(o)));
      } else {
        result.add(String.valueOf(src));
      }
    }
    return result;
  }

  /**
   * Keeps the common prefix and joins the differing tails. Example: "abc1", "abc9" gives
   * "abc1..9"; equal strings come back unchanged; different lengths give "from - until".
   */
  public static String compressStringInterval(String from, String until)
  {
    if (from.length() != until.length()) {
      return from + " - " + until;
    }
    String result = "";
    int i;
    for (i = 0; (i < from.length()) && (from.charAt(i) == until.charAt(i)); i++) {
      result += from.charAt(i);
    }

    if (i < from.length()) {
      result += from.substring(i) + ".." + until.substring(i);
    }
    return result;
  }

  /**
   * Uses the first occurrence; these four methods return null when cutHere does not occur.
   */
  public static String before(String str, String cutHere)
  {
    int pos = str.indexOf(cutHere);
    return (pos >= 0) ? str.substring(0, pos) : null;
  }

  public static String beforeLast(String str, String cutHere)
  {
    int pos = str.lastIndexOf(cutHere);
    return (pos >= 0) ? str.substring(0, pos) : null;
  }

  public static String after(String str, String cutHere)
  {
    int pos = str.indexOf(cutHere);
    return (pos >= 0) ? str.substring(pos + cutHere.length()) : null;
  }

  public static String afterLast(String str, String cutHere)
  {
    int pos = str.lastIndexOf(cutHere);
    return (pos >= 0) ? str.substring(pos + cutHere.length()) : null;
  }

  public static void main(String args[])
  {
    {
      String text = "Hello my darling.\nHow are you?\nI'm feeling lonely here\n";
      String indentedText = indent(">  ", "She said:\n" + text, false);
      System.out.println(indentedText);

      System.out.println(format("Hello {}, count to {}!", "world", 10));

      System.out.println(format(
        (s, o) -> {
          if (s.equals("i")) {
            return ((Integer) o).toString();
          } else if (s.equals("f")) {
            return String.format("%.2f", (Double) o);
          } else {
            return "???";
          }
        },
        "int: {i}, float: {f}",
        23, 3.1415));

      BiFunction<String, Object, String> formatter = (s, o) -> {
        if (s.equals("i")) {
          return ((Integer) o).toString();
        } else if (s.equals("f")) {
          return String.format("%.2f", (Double) o);
        } else {
          return "???";
        }
      };

      System.out.println(format(formatter, "int: {i}, float: {f}", 23, 3.1415));

      System.out.println(format((s, i, objects) -> {
                                  Integer index = Integer.parseInt(s);
                                  Object obj = objects[index];
                                  return obj.toString();
                                },
                                "1: {1}, 0: {0}",
                                23, 3.1415));

      System.out.println(format((s, i, str) -> {
                                  String result = (i + 1) + ":";
                                  result += switch (s) {
                                    case "upper" -> str.toUpperCase();
                                    case "lower" -> str.toLowerCase();
                                    default -> str;
                                  };
                                  return result;
                                },
                                "{}  {upper}  {lower}",
                                "Hello"));

      System.out.println(format((s, point) -> {
                                  return switch (s) {
                                    case "x" -> "" + (int)point.getX();
                                    case "y" -> "" + (int)point.getY();
                                    default -> "???";
                                  };
                                },
                                "({x}|{y})",
                                new Point(3, 4)));
    }

    System.out.println();
    String str = "eins_zwei_drei";
    String cut = "_";
    System.out.println("str: " + str + " | cut: " + cut);
    System.out.println("before    : " + before(str, cut));
    System.out.println("beforeLast: " + beforeLast(str, cut));
    System.out.println("after     : " + after(str, cut));
    System.out.println("afterLast : " + afterLast(str, cut));

    System.out.println();
    System.out.println("crop('hello world', 10): " + crop("hello world", 10));

  }
}
