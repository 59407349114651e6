package de.lanritro.integration.adapter.apachekafka.beans;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB bean for one cluster: its id, the bootstrap servers its clients connect to, its clients and
 * topics, and an optional SSL configuration whose subtype is chosen with xsi:type.
 */
@XmlType(name = "Cluster")
@XmlAccessorType(XmlAccessType.FIELD)
public class Cluster {

	/**
	 * Compared with equals against the adapter's cluster id. The bootstrap test expects a
	 * duplicate id to be rejected at start.
	 */
	@XmlAttribute(required = true)
	private String id;

	/**
	 * Comma separated host:port list, e.g. "localhost:9092".
	 */
	@XmlAttribute(required = true)
	private String bootstrapServers;

	/**
	 * ApacheKafkaBootstrapListener.start gives each client its Kafka properties and iterates this
	 * list without a null check.
	 */
	@XmlElement(name = "Client")
	private List<Client> clients;

	@XmlElement(name = "Topic")
	private List<Topic> topics;

	/**
	 * Used only when the adapter passes no SSL parameters of its own.
	 */
	@XmlElement(name = "SslConfiguration", required = false)
	private SslConfiguration sslConfiguration;

	public String getId() {
		return id;
	}

	public String getBootstrapServers() {
		return bootstrapServers;
	}

	public List<Client> getClients() {
		return clients;
	}

	public List<Topic> getTopics() {
		return topics;
	}

	public SslConfiguration getSslConfiguration() {
		return sslConfiguration;
	}
}
