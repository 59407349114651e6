/*
 * Describes a message received from a cluster: its cluster id, topic, offset, headers and content,
 * each a child element of a Message root. @XmlSeeAlso adds ReceivedMessageContent to the JAXB
 * context, so the content element can be bound even when only this class is given to JAXB.
 */
package de.lanritro.integration.adapter.apachekafka.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Message")
@XmlSeeAlso(ReceivedMessageContent.class)
public class ReceivedMessage {
	
	@XmlElement(name = "ClusterId")
	private String clusterId;
	
	@XmlElement(name = "Topic")
	private String topic;
	
	/**
	 * The offset is held as text, unlike the numeric value in the Offset bean, so it is written
	 * exactly as set.
	 */
	@XmlElement(name = "Offset")
	private String offset;
	
	@XmlElement(name = "Headers")
	private MessageHeaders headers;
	
	@XmlElement(name = "Content")
	private ReceivedMessageContent content;

	public ReceivedMessage() {
		
	}
	
	/**
	 * The argument order differs from the field order, with content coming before headers.
	 */
	public ReceivedMessage(String clusterId, String topic, String offset, ReceivedMessageContent content, MessageHeaders headers) {
		this.clusterId = clusterId;
		this.topic = topic;
		this.offset = offset;
		this.content = content;
		this.headers = headers;
	}


	public String getClusterId() {
		return clusterId;
	}


	public void setClusterId(String clusterId) {
		this.clusterId = clusterId;
	}


	public String getTopic() {
		return topic;
	}


	public void setTopic(String topic) {
		this.topic = topic;
	}


	public String getOffset() {
		return offset;
	}


	public void setOffset(String offset) {
		this.offset = offset;
	}


	public ReceivedMessageContent getContent() {
		return content;
	}


	public void setContent(ReceivedMessageContent content) {
		this.content = content;
	}

	public MessageHeaders getHeaders() {
		return headers;
	}

	public void setHeaders(MessageHeaders headers) {
		this.headers = headers;
	}
	
	
}
