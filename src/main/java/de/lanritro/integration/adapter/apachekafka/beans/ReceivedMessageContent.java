package de.lanritro.integration.adapter.apachekafka.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Content of a consumed record: its data as text, with the record key and, for binary data, the
 * encoding "base64" as attributes.
 */
@XmlType(name = "Content")
@XmlAccessorType(XmlAccessType.FIELD)
public class ReceivedMessageContent {

	/**
	 * Null for text data, so the attribute is left out. The ByteArray test expects
	 * encoding="base64".
	 */
	@XmlAttribute
	private String encoding;

	/**
	 * Null when the record has no key, and the attribute is then left out.
	 */
	@XmlAttribute
	private String key;

	@XmlValue
	private String data;

	public ReceivedMessageContent() {
	}

	public ReceivedMessageContent(String encoding, String key, String data) {
		this.encoding = encoding;
		this.key = key;
		this.data = data;
	}
}
