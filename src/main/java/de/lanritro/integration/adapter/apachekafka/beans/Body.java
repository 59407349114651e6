package de.lanritro.integration.adapter.apachekafka.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Value of a message that carries headers, given as the text of its Body element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Body {

	/**
	 * Takes the whole text of the Body element, e.g. <Body>first</Body> gives "first".
	 */
	@XmlValue
	private String messageValue;

	public String getMessageValue() {
		return messageValue;
	}
}
