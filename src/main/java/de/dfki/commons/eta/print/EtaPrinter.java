/*
 * Formats an Eta with its default format and hands the text to a consumer; with a null consumer,
 * print does nothing.
 */
package de.dfki.commons.eta.print;

import de.dfki.commons.eta.Eta;

import java.util.function.Consumer;

public class EtaPrinter {

	private Consumer<String> consumer;

	public EtaPrinter(Consumer<String> consumer) {
		this.consumer = consumer;

	}

	public void print(Eta eta) {
		if(consumer!=null){
			consumer.accept(eta.format());
		}
	}


}
