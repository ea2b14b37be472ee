/*
 * Options for putting an event: one flag, false by default, which withAdditionalGetForEtag sets
 * while returning this for chaining.
 */
package de.dfki.commons.cal.data;

public class PutEventOptions {

  private boolean additionalGetForEtag = false;

  public PutEventOptions withAdditionalGetForEtag() {
    this.additionalGetForEtag = true;
    return this;
  }

  public boolean isAdditionalGetForEtag() {
    return additionalGetForEtag;
  }
  
  public void setAdditionalGetForEtag(boolean additionalGetForEtag) {
    this.additionalGetForEtag = additionalGetForEtag;
  }
}
