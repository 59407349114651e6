/*
 * The trust store counterpart of ApacheKafkaKeyStore: JAXB instantiates it through the empty
 * constructor and writes both required attributes into the fields, and the getters are the only
 * way to read them, with no setters.
 */
package de.lanritro.integration.adapter.apachekafka.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Location and password of the trust store file.
 */
@XmlType(name = "ApacheKafkaTrustStore")
@XmlAccessorType(XmlAccessType.FIELD)
public class ApacheKafkaTrustStore {

	@XmlAttribute(required = true)
	private String path;

	@XmlAttribute(required = true)
	private String password;

	/**
	 * Needed by JAXB, since declaring the two-argument constructor would otherwise remove the
	 * implicit no-argument one.
	 */
	public ApacheKafkaTrustStore() {
	}

	public ApacheKafkaTrustStore(String path, String password) {
		this.path = path;
		this.password = password;
	}

	public String getPath() {
		return path;
	}

	public String getPassword() {
		return password;
	}
}
