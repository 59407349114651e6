package de.lanritro.integration.adapter.apachekafka.listener;

import de.lanritro.integration.adapter.apachekafka.beans.ApacheKafkaConnectionsConfiguration;
import de.lanritro.integration.adapter.apachekafka.beans.Topic;

import java.util.Optional;

/**
 * Looks up entries of the parsed apachekafka-config.xml.
 */
public class ListenerConfigurationParser {

	/**
	 * Returns the topic configured under the given cluster with exactly the given filter, or an
	 * empty Optional when the cluster has none.
	 */
	public Optional<Topic> getTopicByClusterId(ApacheKafkaConnectionsConfiguration connectionsConfig, String clusterId, String topicFilter) {
		// Clusters without Topic elements are skipped instead of failing. The filter must equal
		// the topic's filter exactly, and only the first match is returned.
		return connectionsConfig.getClustersList().stream()
				.filter(cluster -> cluster.getId().equals(clusterId) && cluster.getTopics() != null)
				.flatMap(cluster -> cluster.getTopics().stream())
				.filter(topic -> topic.getFilter().equals(topicFilter))
				.findFirst();
	}
}
