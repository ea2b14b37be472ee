/*
 * Mutable holder for a calendar's href, display name, ctag and sync token, set together by the
 * constructor and one by one by setters; toString prints one labelled field per line.
 */
package de.dfki.commons.cal.data;

public class CalSyncInfo {
  private String href;
  private String displayname;
  private String ctag;
  private String syncToken;

  public CalSyncInfo(String href, String displayname, String ctag, String syncToken) {
    this.href = href;
    this.displayname = displayname;
    this.ctag = ctag;
    this.syncToken = syncToken;
  }

  @Override
  public String toString() {
    String s = "CalSyncInfo:\n";
    s += "  href: " + href + "\n";
    s += "  displayname: " + displayname + "\n";
    s += "  ctag: " + ctag + "\n";
    // The last field gets no trailing newline, unlike the others, and null fields print as the
    // text "null".
    s += "  syncToken: " + syncToken;
    return s;
  }

  public String getHref() {
    return href;
  }

  public void setHref(String href) {
    this.href = href;
  }

  public String getDisplayname() {
    return displayname;
  }

  public void setDisplayname(String displayname) {
    this.displayname = displayname;
  }

  public String getCtag() {
    return ctag;
  }

  public void setCtag(String ctag) {
    this.ctag = ctag;
  }

  public String getSyncToken() {
    return syncToken;
  }

  public void setSyncToken(String syncToken) {
    this.syncToken = syncToken;
  }
}
