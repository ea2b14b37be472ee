package de.dfki.commons.cal.data;

/**
 * An event resource's href with the ETag of its current version; a null ETag is not known (yet).
 */
public class CalEventSyncInfo {
  private String href;
  private String etag;

  public CalEventSyncInfo(String href, String etag) {
    this.href = href;
    this.etag = etag;
  }

  public String getHref() {
    return href;
  }

  public String getEtag() {
    return etag;
  }

  public void setEtag(String etag) {
    this.etag = etag;
  }
}
