/*
 * Accepts progress as one fraction; the two-argument form divides numerator by denominator first.
 */
package de.dfki.commons.eta;

@FunctionalInterface
public interface ProgressReporter{

	public void updateProgress(double progress);

	default public void updateProgress(double numerator, double denominator){
			updateProgress(numerator / denominator);
	}

}
