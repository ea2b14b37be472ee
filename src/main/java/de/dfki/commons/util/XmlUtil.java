package de.dfki.commons.util;

import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * JAXB helpers.
 */
public class XmlUtil {

	/**
	 * Marshals obj, an instance of the JAXB root element class clazz, to an XML document string.
	 */
	public static String convertObjectToXmlString(Object obj, Class<?> clazz) throws JAXBException {
		Marshaller marshaller = JAXBContext.newInstance(clazz).createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
		StringWriter writer = new StringWriter();
		marshaller.marshal(obj, writer);
		return writer.toString();
	}
}
