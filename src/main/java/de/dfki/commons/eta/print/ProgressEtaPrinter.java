/*
 * Reports an Eta's progress to a ProgressReporter instead of printing text. It formats the current
 * count and the total as strings, parses both as doubles and reports their ratio.
 */
package de.dfki.commons.eta.print;

import de.dfki.commons.eta.Eta;
import de.dfki.commons.eta.ProgressReporter;

public class ProgressEtaPrinter extends EtaPrinter {

	private ProgressReporter externalProgressReporter;

	public ProgressEtaPrinter(ProgressReporter externalProgressReporter) {
		super(null);
		this.externalProgressReporter = externalProgressReporter;
	}

	public static ProgressEtaPrinter to(ProgressReporter externalProgressReporter){
			return new ProgressEtaPrinter(externalProgressReporter);
	}
	
	public ProgressReporter getExternalProgressReporter() {
		return externalProgressReporter;
	}

	@Override
	public void print(Eta eta) {
		// If either formatted value is not a number, the update is skipped silently and no
		// progress is reported.
		try{
			String num= eta.format("{i}");
			String denom= eta.format("{n}");
			double i= Double.valueOf(num);
			double n= Double.valueOf(denom);
			getExternalProgressReporter().updateProgress(i, n);
		}catch(NumberFormatException e){
			// dont care
		}
		// FIXME this does 2 parse operations and relies on fragile format operations
		
	}


}
