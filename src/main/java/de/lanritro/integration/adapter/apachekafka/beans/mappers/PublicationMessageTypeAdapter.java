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
 * Turns each element under Messages into a PublicationMessageWithHeader when it has a Body child,
 * and into a PublicationMessageWithoutHeader otherwise.
 */
public class PublicationMessageTypeAdapter extends XmlAdapter<Element, PublicationMessage> {

	private static final String BODY_ELEM = "Body";

	private final JAXBContext jaxbContext;

	public PublicationMessageTypeAdapter() throws JAXBException {
		jaxbContext = JAXBContext.newInstance(PublicationMessageWithHeader.class, PublicationMessageWithoutHeader.class);
	}

	@Override
	public PublicationMessage unmarshal(Element element) throws JAXBException {
		Class<? extends PublicationMessage> messageType = element.getElementsByTagName(BODY_ELEM).getLength() > 0
				? PublicationMessageWithHeader.class : PublicationMessageWithoutHeader.class;
		return jaxbContext.createUnmarshaller().unmarshal(element, messageType).getValue();
	}

	@Override
	public Element marshal(PublicationMessage message) throws JAXBException {
		DOMResult result = new DOMResult();
		jaxbContext.createMarshaller().marshal(message, result);
		return ((Document) result.getNode()).getDocumentElement();
	}
}
