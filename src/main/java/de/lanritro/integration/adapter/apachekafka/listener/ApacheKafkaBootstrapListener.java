/*
 * Holds, as a process-wide singleton, the parsed cluster configuration and the current
 * ListenerOperations. start has to succeed before any publish, subscribe or offset call, because
 * those read connectionsConfig to fall back on a cluster's SSL configuration. Each adapter call
 * names a cluster and a client by id and is passed on unchanged, apart from that SSL choice. stop
 * swaps in the object that closeAllClients returns, and a later start registers the clusters with
 * that object again, as the listener test does.
 */
package de.lanritro.integration.adapter.apachekafka.listener;

import de.lanritro.integration.adapter.apachekafka.beans.ApacheKafkaConnectionsConfiguration;
import de.lanritro.integration.adapter.apachekafka.beans.Client;
import de.lanritro.integration.adapter.apachekafka.beans.Cluster;
import de.lanritro.integration.adapter.apachekafka.beans.Offsets;
import de.lanritro.integration.adapter.apachekafka.beans.PublicationMessages;
import de.lanritro.integration.adapter.apachekafka.beans.SslConfiguration;

import java.io.File;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.apache.kafka.clients.producer.RecordMetadata;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts the adapters' Kafka connections from apachekafka-config.xml and hands the adapters' calls
 * on to ListenerOperations.
 */
public class ApacheKafkaBootstrapListener {

	private static final Logger LOGGER = LoggerFactory.getLogger(ApacheKafkaBootstrapListener.class);

	public static final ApacheKafkaBootstrapListener INSTANCE = new ApacheKafkaBootstrapListener();

	/**
	 * Null until the first start that succeeds; it is assigned only after registration, so if
	 * registerClientsFromConfigFile throws, it keeps its previous value.
	 */
	private ApacheKafkaConnectionsConfiguration connectionsConfig;

	/**
	 * Replaced on stop by the object that closeAllClients returns.
	 */
	private ListenerOperations listenerOperations = ListenerOperations.INSTANCE;

	private ApacheKafkaBootstrapListener() {

	}

	/**
	 * Reads the configuration file, builds the Kafka properties of each client from its cluster and
	 * registers the clusters. Every client starts unsubscribed.
	 */
	public void start(String configFilePath) throws JAXBException {
		ApacheKafkaConnectionsConfiguration config = (ApacheKafkaConnectionsConfiguration) JAXBContext
				.newInstance(ApacheKafkaConnectionsConfiguration.class).createUnmarshaller().unmarshal(new File(configFilePath));
		for(Cluster cluster : config.getClustersList()) {
			for(Client client : cluster.getClients()) {
				Properties subscriberProperties = new Properties();
				// Both property sets use the cluster's bootstrap servers, and only the consumer's
				// gets the group id and commit interval, copied as given; a non-numeric interval
				// such as "often" therefore only fails when the consumer is created, as a
				// subscriber test shows.
				subscriberProperties.put("bootstrap.servers", cluster.getBootstrapServers());
				subscriberProperties.put("group.id", client.getGroupId());
				subscriberProperties.put("auto.commit.interval.ms", client.getAutoCommitIntervalMS());
				Properties publisherProperties = new Properties();
				publisherProperties.put("bootstrap.servers", cluster.getBootstrapServers());
				client.setSubscriberProperties(subscriberProperties);
				client.setPublisherProperties(publisherProperties);
				// Every client read from the file begins free; the subscriber test shows that a
				// second subscribe on a client that is already subscribed is refused as "in use".
				client.setSubscribed(new AtomicBoolean(false));
			}
		}
		listenerOperations.registerClientsFromConfigFile(config);
		connectionsConfig = config;
		LOGGER.info("Apache Kafka clusters registered from {}", configFilePath);
	}

	public void stop() {
		// From here on, calls go to the returned object; the listener test shows that a publish
		// then fails with "There are not registered clusters" until start runs again.
		listenerOperations = listenerOperations.closeAllClients();
	}

	/**
	 * Waits for every send, so that a failed one reaches the adapter as an exception.
	 */
	public void publish(String clusterId, String clientId, String topic, PublicationMessages messages, String messageDataType,
			String keyDataType, Optional<SslConfiguration> sslConfiguration) throws InterruptedException, ExecutionException {
		// The futures are awaited in iteration order, and get rethrows a failed send as
		// ExecutionException, such as the InvalidTopicException in the publisher test; the first
		// failure ends the loop and leaves the remaining futures unchecked.
		for(Future<RecordMetadata> result : listenerOperations.publishMessage(clusterId, clientId, topic, messages,
				messageDataType, keyDataType, withClusterSslConfiguration(clusterId, sslConfiguration))) {
			result.get();
		}
	}

	public void subscribe(String clusterId, String clientId, String topicFilter, String urlProcess, Optional<Integer> newPosition,
			String messageDataType, String keyDataType, Optional<SslConfiguration> sslConfiguration) {
		// Unlike publish and getLastOffset, this call also passes the parsed configuration on to
		// ListenerOperations.
		listenerOperations.subscribe(clusterId, clientId, topicFilter, urlProcess, newPosition, connectionsConfig,
				messageDataType, keyDataType, withClusterSslConfiguration(clusterId, sslConfiguration));
	}

	public Offsets getLastOffset(String clusterId, String clientId, String topic, Optional<SslConfiguration> sslConfiguration) {
		return listenerOperations.getLastOffsets(clusterId, clientId, topic, withClusterSslConfiguration(clusterId, sslConfiguration));
	}

	public void unSubscribe(String clusterId, String clientId) {
		listenerOperations.unSubscribe(clusterId, clientId);
	}

	/**
	 * The adapter's SSL parameters, or else the SSL configuration of the cluster in the file, if any.
	 */
	private Optional<SslConfiguration> withClusterSslConfiguration(String clusterId, Optional<SslConfiguration> sslConfiguration) {
		// Optional.or runs the lookup only when the adapter supplied no SSL configuration; the
		// first cluster with the id decides, and an unknown id or a cluster without an
		// SslConfiguration element gives empty, because map turns a null result into an empty
		// Optional.
		return sslConfiguration.or(() -> connectionsConfig.getClustersList().stream()
				.filter(cluster -> cluster.getId().equals(clusterId))
				.findFirst().map(Cluster::getSslConfiguration));
	}
}
