/*
 * Subtype of SslConfiguration that a cluster's SslConfiguration element selects through its XML
 * type name; JAXB builds it with the empty constructor and fills both required attributes straight
 * into the fields, and code can build one with the two-argument constructor.
 */
package de.lanritro.integration.adapter.apachekafka.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Username and password for SASL_SSL with the PLAIN mechanism.
 */
@XmlType(name = "UserPasswordSslConfiguration")
@XmlAccessorType(XmlAccessType.FIELD)
public class UserPasswordSslConfiguration extends SslConfiguration {

	@XmlAttribute(required = true)
	private String username;

	@XmlAttribute(required = true)
	private String password;

	/**
	 * Required by JAXB because the class also has a constructor with arguments.
	 */
	public UserPasswordSslConfiguration() {
	}

	public UserPasswordSslConfiguration(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
