/*
 * SSL settings backed by a key store and a trust store. The private key password is bound as a
 * required attribute, and the two stores as required KeyStore and TrustStore child elements. It is
 * one of the two subtypes listed on SslConfiguration, so JAXB knows it when an SSL configuration
 * is read.
 */
package de.lanritro.integration.adapter.apachekafka.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "KeystoreSslConfiguration")
@XmlAccessorType(XmlAccessType.FIELD)
public class KeystoreSslConfiguration extends SslConfiguration {
	@XmlAttribute(required = true)
	private String privateKeyPassword;	
	@XmlElement(name = "KeyStore", required = true)
	private ApacheKafkaKeyStore keyStore;	
	@XmlElement(name = "TrustStore", required = true)
	private ApacheKafkaTrustStore trustStore;	
	
	public KeystoreSslConfiguration() {
		
	}	
	
	/**
	 * Sets all three required values at once, while the no-arg constructor leaves them null for
	 * JAXB to fill.
	 */
	public KeystoreSslConfiguration(String privateKeyPassword, ApacheKafkaKeyStore keyStore, ApacheKafkaTrustStore trustStore) {
		this.privateKeyPassword = privateKeyPassword;
		this.keyStore = keyStore;
		this.trustStore = trustStore;
	}
	
	public String getPrivateKeyPassword() {
		return privateKeyPassword;
	}
	public void setPrivateKeyPassword(String privateKeyPassword) {
		this.privateKeyPassword = privateKeyPassword;
	}
	public ApacheKafkaKeyStore getKeyStore() {
		return keyStore;
	}
	public void setKeyStore(ApacheKafkaKeyStore keyStore) {
		this.keyStore = keyStore;
	}
	public ApacheKafkaTrustStore getTrustStore() {
		return trustStore;
	}
	public void setTrustStore(ApacheKafkaTrustStore trustStore) {
		this.trustStore = trustStore;
	}
}
