package de.lanritro.integration.adapter.apachekafka.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Base of the messages to publish. Transient for JAXB, so its key attribute is mapped on each
 * subtype's Message element.
 */
@XmlTransient
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class PublicationMessage {

	/**
	 * Optional record key, e.g. key="order-1".
	 */
	@XmlAttribute(name = "key")
	private String messageKey;

	/**
	 * No-argument constructor, which JAXB uses when it builds the subtypes.
	 */
	public PublicationMessage() {
	}

	public PublicationMessage(String messageKey) {
		this.messageKey = messageKey;
	}

	/**
	 * Null when the Message element has no key attribute. The publisher test expects such a record
	 * to have a null key.
	 */
	public String getMessageKey() {
		return messageKey;
	}
}
