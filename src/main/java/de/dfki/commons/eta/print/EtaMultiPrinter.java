/*
 * Passes one Eta to several printers in array order. It gives super a null consumer, so it prints
 * nothing itself and only delegates.
 */
package de.dfki.commons.eta.print;

import de.dfki.commons.array.Easy;
import de.dfki.commons.eta.Eta;

import java.util.List;

public class EtaMultiPrinter extends EtaPrinter {
	
	List<EtaPrinter> printers;
	
	public EtaMultiPrinter(EtaPrinter... printers) {
		super(null);
		this.printers=Easy.nullToEmpty(printers);
	}
	
	public List<EtaPrinter> getPrinters() {
		return printers;
	}

	@Override
	public void print(Eta eta) {
		printers.forEach(p->p.print(eta));
	}
	
	
	
}
