/*
 * Holds the outcome of comparing two calendar parts: an overall Collator.Result plus separate Diff
 * values for subcomponents, properties and parameter keys. It is a plain bean with no logic, and
 * its fields stay null until set.
 */
package de.dfki.commons.cal.ical;

import de.dfki.commons.diff.Collator;
import de.dfki.commons.diff.Diff;

public class ICalDiff {

	private Collator.Result result;

	private Diff<ICalComponent> components;

	private Diff<ICalComponent> properties;

	private Diff<String> params;

	// ----------

	public Collator.Result getResult() {
		return result;
	}

	public void setResult(Collator.Result result) {
		this.result = result;
	}

	public Diff<ICalComponent> getComponents() {
		return components;
	}

	public void setComponents(Diff<ICalComponent> components) {
		this.components = components;
	}

	public Diff<ICalComponent> getProperties() {
		return properties;
	}

	public void setProperties(Diff<ICalComponent> properties) {
		this.properties = properties;
	}

	public Diff<String> getParams() {
		return params;
	}

	public void setParams(Diff<String> params) {
		this.params = params;
	}

}
