/*
 * Binds a Header element's key and value attributes to headerKey and headerValue through field
 * access; an attribute missing from the XML leaves its field null, and a null field is left out
 * when marshalled, as in the subscriber test's output <Header key="h"/>.
 */
package de.lanritro.integration.adapter.apachekafka.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * One record header, written as a Header element with key and value attributes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class MessageHeader {

	@XmlAttribute(name = "key")
	private String headerKey;

	@XmlAttribute(name = "value")
	private String headerValue;

	public MessageHeader() {
	}

	public MessageHeader(String headerKey, String headerValue) {
		this.headerKey = headerKey;
		this.headerValue = headerValue;
	}

	public String getHeaderKey() {
		return headerKey;
	}

	public String getHeaderValue() {
		return headerValue;
	}
}
