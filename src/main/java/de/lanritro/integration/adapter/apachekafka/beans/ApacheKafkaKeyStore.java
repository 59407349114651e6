/*
 * JAXB creates this bean empty and fills both required attributes straight into the fields; the
 * two-argument constructor sets the same values from code, and because there are no setters,
 * nothing changes them after that.
 */
package de.lanritro.integration.adapter.apachekafka.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Location and password of the key store file.
 */
@XmlType(name = "ApacheKafkaKeyStore")
@XmlAccessorType(XmlAccessType.FIELD)
public class ApacheKafkaKeyStore {

	@XmlAttribute(required = true)
	private String path;

	@XmlAttribute(required = true)
	private String password;

	/**
	 * Because the class also declares a constructor with arguments, this empty one is what keeps
	 * the no-argument constructor that JAXB needs for unmarshalling.
	 */
	public ApacheKafkaKeyStore() {
	}

	public ApacheKafkaKeyStore(String path, String password) {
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
