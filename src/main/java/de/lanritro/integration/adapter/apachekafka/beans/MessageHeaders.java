/*
 * Wraps a list of header entries in a Headers root element and writes each entry as a Header
 * child.
 */
package de.lanritro.integration.adapter.apachekafka.beans;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Headers")
public class MessageHeaders {

	/**
	 * Each Header element maps to one MessageHeader in list order, and the field stays null until
	 * a constructor, setter or unmarshalling supplies a list.
	 */
	@XmlElements({
        @XmlElement(name = "Header", type = MessageHeader.class)
    })
    private List<MessageHeader> messageHeadersList;
	
	public MessageHeaders() {		
	}
	
	/**
	 * Stores the given list by reference, so later changes to it show here.
	 */
	public MessageHeaders(List<MessageHeader> headersList) {
		this.messageHeadersList = headersList;
	}

	public List<MessageHeader> getMessageHeadersList() {
		return messageHeadersList;
	}

	public void setMessageHeadersList(List<MessageHeader> messageHeadersList) {
		this.messageHeadersList = messageHeadersList;
	}
	

}
