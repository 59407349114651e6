/*
 * Receives each message as a raw DOM Element, picks the concrete class from its content, and binds
 * it with a JAXBContext shared by every adapter instance; marshal goes the other way, writing the
 * message into a new DOM document and handing back its root element.
 */
package de.lanritro.integration.adapter.apachekafka.beans.mappers;

import de.lanritro.integration.adapter.apachekafka.beans.PublicationMessage;
import de.lanritro.integration.adapter.apachekafka.beans.PublicationMessageWithHeader;
import de.lanritro.integration.adapter.apachekafka.beans.PublicationMessageWithoutHeader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.transform.dom.DOMResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Turns each element under Messages into a PublicationMessageWithHeader when it holds a Body
 * element, and into a PublicationMessageWithoutHeader otherwise.
 */
public class PublicationMessageTypeAdapter extends XmlAdapter<Element, PublicationMessage> {

	private static final String BODY_ELEM = "Body";

	/**
	 * Built once: JAXB makes a new adapter for every unmarshaller, that is for every input.
	 */
	private static final JAXBContext JAXB_CONTEXT = createJaxbContext();

	private static JAXBContext createJaxbContext() {
		try {
			return JAXBContext.newInstance(PublicationMessageWithHeader.class, PublicationMessageWithoutHeader.class);
		} catch (JAXBException e) {
			// Runs during static initialization, so a failure here becomes an
			// ExceptionInInitializerError, and after that every attempt to use this class fails.
			throw new RuntimeException(e);
		}
	}

	@Override
	public PublicationMessage unmarshal(Element element) throws JAXBException {
		// getElementsByTagName searches every descendant, not only direct children, so a Body at
		// any depth selects the header type; e.g. <Message><Headers/><Body>x</Body></Message>
		// gives PublicationMessageWithHeader and <Message>x</Message> gives
		// PublicationMessageWithoutHeader.
		Class<? extends PublicationMessage> messageType = element.getElementsByTagName(BODY_ELEM).getLength() > 0
				? PublicationMessageWithHeader.class : PublicationMessageWithoutHeader.class;
		// Unmarshalling with a declared type binds the element to that class whatever its tag
		// name; the shared JAXBContext is thread-safe, but unmarshallers are not, so each call
		// creates its own.
		return JAXB_CONTEXT.createUnmarshaller().unmarshal(element, messageType).getValue();
	}

	@Override
	public Element marshal(PublicationMessage message) throws JAXBException {
		DOMResult result = new DOMResult();
		JAXB_CONTEXT.createMarshaller().marshal(message, result);
		// The marshaller writes a whole document into the empty DOMResult, so the result node is a
		// Document and its root is the marshalled message element.
		return ((Document) result.getNode()).getDocumentElement();
	}
}
