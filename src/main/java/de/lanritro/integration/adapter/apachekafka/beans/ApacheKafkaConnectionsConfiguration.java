/*
 * JAXB maps each Cluster child of the root element into clustersList through field access;
 * ApacheKafkaBootstrapListener.start unmarshals the file into this type and walks that list.
 */
package de.lanritro.integration.adapter.apachekafka.beans;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of apachekafka-config.xml: one Cluster element per Kafka cluster.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ApacheKafkaConfiguration")
public class ApacheKafkaConnectionsConfiguration {

	/**
	 * Kept in document order, so when ids repeat, the fallback lookup for SSL settings takes the
	 * first match.
	 */
	@XmlElement(name = "Cluster")
	private List<Cluster> clustersList;

	public List<Cluster> getClustersList() {
		return clustersList;
	}
}
