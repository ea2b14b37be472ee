/*
 * Parses strings as java.net.URI and, when parsing fails, percent-escapes spaces, square brackets,
 * curly braces and angle brackets, then parses once more. The result record carries the URI text,
 * whether it parsed, whether it differs from the input, and a short error text. main sends sample
 * strings through test, which prints each outcome.
 */
package de.dfki.commons.string;

import de.dfki.commons.array.Easy;
import de.dfki.commons.error.ErrorUtil;

import java.net.URI;

public class UriEnsurer
{
  public static void main(String args[])
  {
    test("file:/C:/Users/someuser/Documents/Projects/Alpha%20und%20Beta");
    test("pimo:ilv#hatZugehörigeOrganisation<45>");

    test("mailto:");
  }

  private static void test(String input)
  {
    UriEnsureResult result = ensureUri(input);

    String s = "\n" + input + "\n" + result.uri;
    s += "\t";
    s += (!result.ok() ? "FAIL" : "    ");
    s += "\t";
    s += (result.changed() ? "CHANGED  " : "         ");
    s += "\t";
    if (Easy.isNotEmpty(result.error())) {
      s += "ERROR: " + result.error();
    }
    System.out.println(s);
  }

  public static boolean checkUriOk(String uri)
  {
    // Any exception from URI.create means false, so this only checks syntax.
    try {
      URI.create(uri);
      return true;
    } catch (Exception e) {
    }
    return false;
  }

  public record UriEnsureResult(String uri, boolean ok, boolean changed, String error)
  {

  }

  public static UriEnsureResult ensureUri(String oldUri)
  {
    String newUri = oldUri;

    try {
      newUri = URI.create(oldUri).toString();
    } catch (Exception e) {

      // Each character is swapped for its hex escape, e.g. "a b" becomes "a%20b".
      newUri = oldUri.
        replace(" ", "%20").
        replace("[", "%5B").
        replace("]", "%5D").

        replace("{", "%7B").
        replace("}", "%7D").

        replace("<", "%3C").
        replace(">", "%3E");

      try {
        newUri = URI.create(newUri).toString();
      } catch (Exception e2) {
        // Even the escaped text is rejected, so the result has no URI and counts as unchanged.
        return new UriEnsureResult(null, false, false, ErrorUtil.toStringShortest(e2));
      }
    }
    // A string that differed from the input is reported as both ok and changed.
    if (!newUri.equals(oldUri)) {
      return new UriEnsureResult(newUri, true, true, null);
    }
    if (oldUri.indexOf(' ') >= 0) {
      return new UriEnsureResult(newUri, false, true, "still contains spaces");
    }

    return new UriEnsureResult(oldUri, true, false, null);
  }
}
