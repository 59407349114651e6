/*
 * Holds one client's id, group id and auto-commit interval as required XML attributes, plus
 * runtime-only subscriber and publisher property sets and a subscriber thread id. JAXB reads and
 * writes the fields directly through the no-arg constructor, or code builds an instance with the
 * four-argument constructor and fills the rest through setters.
 */
package de.lanritro.integration.adapter.apachekafka.beans;

import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "Client")
@XmlAccessorType(XmlAccessType.FIELD)
public class Client {
	
	/**
	 * id and groupId have getters but no setters, so only the constructor or unmarshalling sets
	 * them.
	 */
	@XmlAttribute(required = true)
	private String id;
	
	@XmlAttribute(required = true)
	private String groupId;
	
    @XmlTransient
	private Properties subscriberProperties;
    
    @XmlTransient
	private Properties publisherProperties;
	
    @XmlTransient
	private Long subscriberThreadId;
	
    @XmlAttribute(required = true)
	private String autoCommitIntervalMS;
	
    private AtomicBoolean subscribed;

    public Client() {
		
	}
    
	/**
	 * Leaves autoCommitIntervalMS, subscriberThreadId and subscribed null until their setters are
	 * called.
	 */
	public Client(String clientId, String groupId, Properties subProps, Properties pubProps) {
		this.id = clientId;
		this.groupId = groupId;
		this.subscriberProperties = subProps;
		this.publisherProperties = pubProps;
	}

	public String getId() {
		return id;
	}


	public String getGroupId() {
		return groupId;
	}

	public Properties getSubscriberProperties() {
		return subscriberProperties;
	}

	public void setSubscriberProperties(Properties properties) {
		this.subscriberProperties = properties;
	}

	public Properties getPublisherProperties() {
		return publisherProperties;
	}

	public void setPublisherProperties(Properties publisherProperties) {
		this.publisherProperties = publisherProperties;
	}

	/**
	 * Returns the stored flag object itself, or null if setSubscribed was never called.
	 */
	public AtomicBoolean isSubscribed() {
		return subscribed;
	}

	public void setSubscribed(AtomicBoolean subscribed) {
		this.subscribed = subscribed;
	}

	public Long getSubscriberThreadId() {
		return subscriberThreadId;
	}

	public void setSubscriberThreadId(Long subscriberThreadId) {
		this.subscriberThreadId = subscriberThreadId;
	}

	public String getAutoCommitIntervalMS() {
		return autoCommitIntervalMS;
	}

	public void setAutoCommitIntervalMS(String autoCommitIntervalMS) {
		this.autoCommitIntervalMS = autoCommitIntervalMS;
	}
	
}
