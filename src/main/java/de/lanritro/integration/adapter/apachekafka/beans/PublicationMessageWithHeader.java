/*
 * A publication message whose key is passed to the PublicationMessage superclass. It adds an
 * optional Headers element and a Body element, all under a Message root.
 */
package de.lanritro.integration.adapter.apachekafka.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Message")
public class PublicationMessageWithHeader extends PublicationMessage {
	/**
	 * With required = false, a Message without Headers still reads, and this field is then null.
	 */
	@XmlElement(name = "Headers", type = MessageHeaders.class, required = false)
	private MessageHeaders messageHeaders;
	@XmlElement(name = "Body", type = Body.class)
	private Body body;

	public PublicationMessageWithHeader() {
		
	}
	
	public PublicationMessageWithHeader(MessageHeaders headers, Body body, String messageKey) {
		super(messageKey);
		this.messageHeaders = headers;
		this.body = body;
	}

	/**
	 * Leaves messageHeaders null, which matches the case of an XML message without a Headers
	 * element.
	 */
	public PublicationMessageWithHeader(Body body, String messageKey) {
		super(messageKey);
		this.body = body;
	}
	
	public MessageHeaders getMessageHeaders() {
		return messageHeaders;
	}

	public void setMessageHeaders(MessageHeaders messageHeaders) {
		this.messageHeaders = messageHeaders;
	}

	public Body getBody() {
		return body;
	}
	public void setBody(Body body) {
		this.body = body;
	}
}
