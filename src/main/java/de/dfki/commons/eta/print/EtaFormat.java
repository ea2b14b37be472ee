package de.dfki.commons.eta.print;

import de.dfki.commons.eta.Eta;

/**
 * Turns the state of an Eta into a progression string.
 */
@FunctionalInterface
public interface EtaFormat
{
	String format(Eta eta);
}
