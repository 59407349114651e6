/*
 * Manages Kafka clients that are registered per cluster id and client id. It publishes messages
 * with a producer built for each call and reads committed offsets with a consumer built for each
 * call. For each subscribed client it runs one long-lived consumer thread that turns every record
 * into an XML document and hands it to the topic's process. registerClientsFromConfigFile has to
 * run first, because the other operations throw for cluster ids it has not registered. Each Client
 * carries an atomic subscribed flag, the id of its consumer thread, and the Properties objects
 * that the property helpers and addSecurityProperties write into, so settings from one call
 * persist into later ones. Values travel as text and are converted to and from Kafka types by a
 * data type name, which picks both the serializer or deserializer and the conversion.
 */
package de.lanritro.integration.adapter.apachekafka.listener;

import com.google.common.base.Strings;
import com.rits.cloning.Cloner;

import de.lanritro.integration.adapter.apachekafka.beans.ApacheKafkaConnectionsConfiguration;
import de.lanritro.integration.adapter.apachekafka.beans.Client;
import de.lanritro.integration.adapter.apachekafka.beans.Cluster;
import de.lanritro.integration.adapter.apachekafka.beans.KeystoreSslConfiguration;
import de.lanritro.integration.adapter.apachekafka.beans.MessageHeader;
import de.lanritro.integration.adapter.apachekafka.beans.MessageHeaders;
import de.lanritro.integration.adapter.apachekafka.beans.Offset;
import de.lanritro.integration.adapter.apachekafka.beans.Offsets;
import de.lanritro.integration.adapter.apachekafka.beans.PublicationMessage;
import de.lanritro.integration.adapter.apachekafka.beans.PublicationMessageWithHeader;
import de.lanritro.integration.adapter.apachekafka.beans.PublicationMessageWithoutHeader;
import de.lanritro.integration.adapter.apachekafka.beans.PublicationMessages;
import de.lanritro.integration.adapter.apachekafka.beans.ReceivedMessage;
import de.lanritro.integration.adapter.apachekafka.beans.ReceivedMessageContent;
import de.lanritro.integration.adapter.apachekafka.beans.SslConfiguration;
import de.lanritro.integration.adapter.apachekafka.beans.Topic;
import de.lanritro.integration.adapter.apachekafka.beans.UserPasswordSslConfiguration;
import de.lanritro.integration.adapter.core.AdapterExecutionException;
import de.lanritro.integration.starter.ProcessReference;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.commons.lang.StringUtils;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.apache.kafka.common.PartitionInfo;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.errors.WakeupException;
import org.apache.kafka.common.header.Header;
import org.apache.kafka.common.header.Headers;
import org.apache.kafka.common.serialization.ByteArrayDeserializer;
import org.apache.kafka.common.serialization.ByteArraySerializer;
import org.apache.kafka.common.serialization.BytesDeserializer;
import org.apache.kafka.common.serialization.BytesSerializer;
import org.apache.kafka.common.serialization.DoubleDeserializer;
import org.apache.kafka.common.serialization.DoubleSerializer;
import org.apache.kafka.common.serialization.FloatDeserializer;
import org.apache.kafka.common.serialization.FloatSerializer;
import org.apache.kafka.common.serialization.IntegerDeserializer;
import org.apache.kafka.common.serialization.IntegerSerializer;
import org.apache.kafka.common.serialization.LongDeserializer;
import org.apache.kafka.common.serialization.LongSerializer;
import org.apache.kafka.common.serialization.ShortDeserializer;
import org.apache.kafka.common.serialization.ShortSerializer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.apache.kafka.common.serialization.UUIDDeserializer;
import org.apache.kafka.common.serialization.UUIDSerializer;
import org.apache.kafka.common.utils.Bytes;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListenerOperations {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(ListenerOperations.class) ;
	
	/**
	 * Root element name of the empty document passed to a process when a received record's value
	 * is null.
	 */
	private static final String MESSAGE_ELEM = "Message";
	private static final String ERROR_MARSHALLING_RECEIVED_MESSAGE_MSG = "Error when trying to marshall the kafka received message to an xml document";
	private static final String PROBLEMS_DURING_DISCONNECT_CLIENT_MSG = "Problems occured during disconnect client: {} for cluster id {}";
	/**
	 * Used only by publishMessage; subscribe, unSubscribe and getLastOffsets report an unknown
	 * cluster with DESIRED_CLUSTER_NOT_REGISTERED_MSG instead.
	 */
	private static final String ERROR_IN_CFG_XML_MSG = "Error in apachekafka-config.xml file content: There are not registered clusters with the id ";
	/**
	 * Separates several topics in one topic filter, as in "orders,payments". A filter containing
	 * it is split into topics and is never seeked to a new position.
	 */
	private static final String COMMA = ",";
	/**
	 * Data type names are matched exactly and case-sensitively by the switch statements below, and
	 * any name not listed here is handled as String text.
	 */
	private static final String STRING_DATA_TYPE = "String";
	private static final String UUID_DATA_TYPE = "UUID";
	private static final String BYTES_DATA_TYPE = "Bytes";
	private static final String BYTEARRAY_DATA_TYPE = "ByteArray";
	private static final String SHORT_DATA_TYPE = "Short";
	private static final String LONG_DATA_TYPE = "Long";
	private static final String INTEGER_DATA_TYPE = "Integer";
	private static final String FLOAT_DATA_TYPE = "Float";
	private static final String DOUBLE_DATA_TYPE = "Double";
	/**
	 * Changes only how keys are published: a record is then sent without a key. For serializer and
	 * deserializer choice it falls to the String default.
	 */
	private static final String NONE_DATA_TYPE = "None";
	private static final String DESIRED_CLUSTER_NOT_REGISTERED_MSG = "The desired cluster id (%s) is not registered." ;
	private static final String CLIENT_ALREADY_UNSUBSCRIBED_MSG = "The client {} is already unsubscribed to the cluster {}";
	private static final String CLIENT_IN_USE_MSG = "The client %s is in use. Please, use another client.";
	private static final String DESIRED_CLIENT_NOT_REGISTERED_MSG = "The desired client id (%s) is not registered for the cluster %s";
	/**
	 * Encoding label stored in a received message whose value was Bytes or ByteArray and was
	 * therefore turned into Base64 text.
	 */
	private static final String BASE64 = "base64";
	private static final String SUBSCRIBE_OPERATION_SUCCESS_MSG = "The client {} has just been subscribed to topic '{}' for the cluster {}";

	/**
	 * Deep copies configured Topics, so that setting a subscription's process leaves the
	 * configured Topic untouched.
	 */
	private static final Cloner CLONER = Cloner.standard();
	/**
	 * Longest time in milliseconds (100 seconds) that one poll blocks when no records arrive;
	 * shutdown's wakeup cuts a waiting poll short.
	 */
	private static final int POLL_DURATION = 100000;
	/**
	 * Milliseconds that getLastOffsets allows its short-lived consumer for closing.
	 */
	private static final int CLOSE_CONSUMER_TIMEOUT = 1;
	
	/**
	 * Shared instance. closeAllClients returns a fresh, empty instance instead of emptying this
	 * one, so callers have to switch to the returned object.
	 */
	public static final ListenerOperations INSTANCE = new ListenerOperations();
	
	/**
	 * Maps cluster id to client id to Client, and is filled only by registerClientsFromConfigFile.
	 * A Client found here is the same object on every call, so its flag, thread id and properties
	 * persist between operations.
	 */
	private Map<String, Map<String, Client>> activeClients;

	/**
	 * Built once per instance for ReceivedMessage; makeInput uses the marshaller from every
	 * consumer thread.
	 */
	private JAXBContext jaxbContext;
	private Marshaller jaxbMarshaller ;
	
	/**
	 * Copies the given map, so later changes to the argument do not affect this instance. The JAXB
	 * setup is the same as INSTANCE's.
	 */
	private ListenerOperations(Map<String, Map<String, Client>> clients) {
		this();
		activeClients= new HashMap<>(clients);
	}
	
	/**
	 * A JAXB setup failure becomes unchecked; for INSTANCE it surfaces when the class is first
	 * initialized.
	 */
	private ListenerOperations() {
		activeClients = new HashMap<>();
	  try {
		jaxbContext = JAXBContext.newInstance(ReceivedMessage.class);
		jaxbMarshaller = jaxbContext.createMarshaller();
	  } catch (JAXBException e) {
		throw new RuntimeException(e);
	  }
	}
	
	/**
	 * Adds one client map per configured cluster. A cluster id already present, from this call or
	 * an earlier one, throws, and the clusters processed before it stay registered. Within a
	 * cluster a repeated client id keeps the last Client, since put overwrites.
	 */
	public void registerClientsFromConfigFile(ApacheKafkaConnectionsConfiguration connectionsConfig) {
		for(Cluster cluster : connectionsConfig.getClustersList()) {
			Map<String, Client> clientsByCluster = new HashMap<>();
			if(activeClients.containsKey(cluster.getId())) {
				throw new IllegalArgumentException("Duplicate cluster id found: " + cluster.getId());
			}
			LOGGER.debug("processing cluster id {}", cluster.getId());
			cluster.getClients().stream().forEach(client -> clientsByCluster.put(client.getId(), client));
			activeClients.put(cluster.getId(), clientsByCluster);
		}
	}
	
	/**
	 * Starts a background consumer for the client on topicFilter, and each received record is
	 * passed to the process at urlProcess. When newPosition is present and the filter names one
	 * topic, it is the offset that every partition seeks to. Unknown cluster or client ids throw
	 * IllegalArgumentException.
	 */
	public void subscribe(String clusterId, String clientId, 
			              String topicFilter, String urlProcess, Optional<Integer> newPosition,
			              ApacheKafkaConnectionsConfiguration connectionsConfig, String messageDataType, String keyDataType, Optional<SslConfiguration> sslConfigurationOptional) {
		Map<String, Client> clientsByCluster = activeClients.get(clusterId);
		if(clientsByCluster == null) {
			throw new IllegalArgumentException(String.format(DESIRED_CLUSTER_NOT_REGISTERED_MSG, clusterId));
		}
		Client client = getClient(clusterId, clientId, clientsByCluster);
		// SSL settings go into the client's own subscriber Properties before the in-use check, so
		// they remain there even when this call is refused.
		sslConfigurationOptional.ifPresent(sslConfiguration -> {
			addSecurityProperties(client.getSubscriberProperties(), sslConfiguration);
		});
		// getAndSet(true) claims the client atomically. Only the first of several concurrent
		// callers sees false and starts a consumer. Every later caller gets CLIENT_IN_USE until
		// unSubscribe, or a failed start, resets the flag to false.
		if(!client.isSubscribed().getAndSet(true)) {
		  try {
			// A topic configured for this cluster and filter serves as a template; otherwise a
			// bare Topic holding only the filter is built.
			ListenerConfigurationParser listenerConfigurationParser = new ListenerConfigurationParser();
			Optional<Topic> topicFromCluster = listenerConfigurationParser.getTopicByClusterId(connectionsConfig, clusterId, topicFilter);
			Topic topic;
			if(topicFromCluster.isPresent()) {
				 // The clone keeps setProcess below from changing the configured Topic that later
				 // subscriptions also read.
				 topic = CLONER.deepClone(topicFromCluster.get());
			} else {
				topic = new Topic(topicFilter);
			}
			topic.setProcess(new ProcessReference(urlProcess));
			// A thread id left from an earlier subscription of this client is shut down before the
			// new consumer starts.
			if(client.getSubscriberThreadId() != null) {
				interruptSubscriberThread(client);
			}
			startSubscriptionInAThread(clusterId, client, topic, newPosition, messageDataType, keyDataType);
		  } catch(RuntimeException e) {
			// A subscription that could not be started leaves the client free.
			client.isSubscribed().set(false);
			throw e;
		  }
			LOGGER.debug(SUBSCRIBE_OPERATION_SUCCESS_MSG, clientId, topicFilter, clusterId);
		} else {
			throw new AdapterExecutionException(String.format(CLIENT_IN_USE_MSG, client.getId()));
		}
	}
	
	/**
	 * Stops the client's consumer if it is subscribed. getAndSet(false) lets only one caller run
	 * the shutdown, and the cleared flag alone also ends the consumer loop at its next check.
	 * Unknown cluster or client ids throw IllegalArgumentException.
	 */
	public void unSubscribe(String clusterId, String clientId) {
		Map<String, Client> clientsByCluster = activeClients.get(clusterId);
		if(clientsByCluster == null) {
			throw new IllegalArgumentException(String.format(DESIRED_CLUSTER_NOT_REGISTERED_MSG, clusterId));
		}
		Client client = getClient(clusterId, clientId, clientsByCluster);
		if(client.isSubscribed().getAndSet(false)) {
			interruptSubscriberThread(client);
			// Clearing the id keeps a later subscribe from shutting down a thread that is already
			// stopping.
			client.setSubscriberThreadId(null);
		} else {
			LOGGER.debug(CLIENT_ALREADY_UNSUBSCRIBED_MSG, clientId, clusterId);
		}
	}
	
	/**
	 * Returns, per partition of topicFilter, the committed offset seen by a consumer built from
	 * the client's subscriber properties. Any exception is logged at info level, and the offsets
	 * gathered so far are returned, possibly none.
	 */
	public Offsets getLastOffsets(String clusterId, String clientId, String topicFilter, Optional<SslConfiguration> sslConfigurationOptional) {
		Map<String, Client> clientsByCluster = activeClients.get(clusterId);
		if(clientsByCluster == null) {
			throw new IllegalArgumentException(String.format(DESIRED_CLUSTER_NOT_REGISTERED_MSG, clusterId));
		}
		Client client = getClient(clusterId, clientId, clientsByCluster);
		sslConfigurationOptional.ifPresent(sslConfiguration -> {
			addSecurityProperties(client.getSubscriberProperties(), sslConfiguration);
		});
		List<Offset> offsetsByPartitionList = new ArrayList<>();
		// getDefaultSubscriberProperties writes String deserializers into the client's shared
		// subscriber Properties. try-with-resources closes the consumer even if the loop throws.
		try (KafkaConsumer<String, String> kafkaConsumer = new KafkaConsumer<>(getDefaultSubscriberProperties(client))) {
			List<PartitionInfo> topicPartitionsList = kafkaConsumer.partitionsFor(topicFilter); 
			for(PartitionInfo partitionInfo: topicPartitionsList) {
				// committed returns the last committed offset for this client's group on each
				// partition, or null where the group has committed none; such a partition is left out.
				OffsetAndMetadata offsetAndMetadata = kafkaConsumer.committed(new TopicPartition(topicFilter, partitionInfo.partition()));
				if(offsetAndMetadata != null) {
					offsetsByPartitionList.add(new Offset(partitionInfo.partition(), offsetAndMetadata.offset()));
				}
			}
			kafkaConsumer.close(Duration.ofMillis(CLOSE_CONSUMER_TIMEOUT));
		} catch(Exception e) {
			LOGGER.info(e.getMessage());
		}
		return new Offsets(offsetsByPartitionList);
	}
	
	/**
	 * Sends every message to topic with a producer created for this call, returning one future per
	 * message in message order. For example, with messageDataType "Integer" the body "12" is sent
	 * as Integer 12.
	 */
	public List<Future<RecordMetadata>> publishMessage(String clusterId, String clientId, String topic, PublicationMessages messages, String messageDataType, String keyDataType, Optional<SslConfiguration> sslConfigurationOptional) {
		Map<String, Client> activeClientsByCluster = activeClients.get(clusterId);
		if(activeClientsByCluster == null) {
			throw new AdapterExecutionException(ERROR_IN_CFG_XML_MSG + "'"+ clusterId + "'");
		}
		Client client = getClient(clusterId, clientId, activeClientsByCluster);
		sslConfigurationOptional.ifPresent(sslConfiguration -> {
			addSecurityProperties(client.getPublisherProperties(), sslConfiguration);
		});
		List<Future<RecordMetadata>> publicationMessagesResults = new LinkedList<>();
		// Serializers are chosen from the two data types and stored in the client's publisher
		// Properties. Closing the producer at the end of the try waits for sent records, so the
		// futures are complete or failed on return.
		try(Producer<Object, Object> producer = new KafkaProducer<>(getPublisherProperties(client, messageDataType, keyDataType))) {
			// A conversion error for one message stops the loop, and the messages before it have
			// already been handed to the producer.
			messages.getMessages().stream().forEach(message -> publicationMessagesResults.add(producer.send(createProducerRecord(topic, message,  messageDataType, keyDataType))));
		}
		return publicationMessagesResults;
	}
	
	/**
	 * A record gets a key only when keyDataType is not "None" and the message has a non-empty key.
	 * For example, keyDataType "Long" with key "42" gives key 42L, and the value is converted by
	 * messageDataType. Headers are copied only for messages that carry them.
	 */
	private ProducerRecord<Object, Object> createProducerRecord(String topic, PublicationMessage message,
			String messageDataType, String keyDataType) {
		ProducerRecord<Object, Object> producerRecord;
		if(keyDataType.equals(NONE_DATA_TYPE) || Strings.isNullOrEmpty(message.getMessageKey())) {
			producerRecord = new ProducerRecord<>(topic, getSerializedValue(getMessageValue(message), messageDataType));
			if(!Strings.isNullOrEmpty(message.getMessageKey())) {
				LOGGER.warn("The key will be ignored because keyDataType parameter has NONE value in the adapter");
			}
		} else {
			if(Strings.isNullOrEmpty(message.getMessageKey())) {
				throw new  IllegalArgumentException("The message has not a defined key");
			}
			producerRecord = new ProducerRecord<>(topic, getSerializedValue(message.getMessageKey(), keyDataType), getSerializedValue(getMessageValue(message), messageDataType));
		}
		if(message instanceof PublicationMessageWithHeader) {
			addMessageHeadersToProducerRecord(((PublicationMessageWithHeader) message).getMessageHeaders(), producerRecord);
		}
		return producerRecord;
	}

	/**
	 * The value sits in the body for messages with headers and on the message itself otherwise;
	 * any other subtype fails the cast with ClassCastException.
	 */
	private String getMessageValue(PublicationMessage message) {
		if(message instanceof PublicationMessageWithHeader) {
			return ((PublicationMessageWithHeader) message).getBody().getMessageValue();
		}
		return ((PublicationMessageWithoutHeader) message).getMessageValue();
	}
	
	/**
	 * Header values become bytes in the platform default charset, and a missing header list adds
	 * nothing.
	 */
	private void addMessageHeadersToProducerRecord(MessageHeaders messageHeaders,
			ProducerRecord<Object, Object> producerRecord) {
		if(messageHeaders != null && messageHeaders.getMessageHeadersList() != null) {
			for(MessageHeader header : messageHeaders.getMessageHeadersList()) {
				producerRecord.headers().add(header.getHeaderKey(), header.getHeaderValue().getBytes());
			}
		}
	}

	/**
	 * Converts publication text into the Java type the serializer for dataType expects; for
	 * example, ("Integer", "12") gives Integer 12. Non-numeric text for a number type throws
	 * NumberFormatException, and invalid Base64 throws IllegalArgumentException. String, None and
	 * unknown names return the text unchanged, which matches the StringSerializer default.
	 */
	private Object getSerializedValue(String valueToSerialize, String dataType) {
		switch (dataType) {
			case DOUBLE_DATA_TYPE: return new Double(valueToSerialize);
			case FLOAT_DATA_TYPE: return new Float(valueToSerialize);
			case INTEGER_DATA_TYPE: return new Integer(valueToSerialize);
			case LONG_DATA_TYPE: return new Long(valueToSerialize);
			case SHORT_DATA_TYPE: return new Short(valueToSerialize);
			// Binary values arrive as Base64 text, mirroring the Base64 encoding applied to
			// received binary values.
			case BYTES_DATA_TYPE: return new Bytes(Base64.getDecoder().decode(valueToSerialize));
			case BYTEARRAY_DATA_TYPE: return Base64.getDecoder().decode(valueToSerialize);
			case UUID_DATA_TYPE: return UUID.fromString(valueToSerialize);
			default: return valueToSerialize;
		}
	}

	/**
	 * Unsubscribes every registered client, logging failures so that one client cannot stop the
	 * rest, then returns a new empty instance. This instance keeps its registered clusters.
	 */
	public ListenerOperations closeAllClients() {
		for(Map.Entry<String, Map<String, Client>> entry: activeClients.entrySet()) {
			closeClient(entry);
		}
		return new ListenerOperations(Collections.emptyMap());
	}
	
	/**
	 * Finds the live thread with the client's stored id, waits one second, then signals its
	 * shutdown, which sets its closed flag and wakes its consumer. It does not wait for that
	 * thread to end. If the calling thread is interrupted during the wait, the consumer thread is
	 * interrupted as well before the signal.
	 */
	private void interruptSubscriberThread(Client client) {
		for(Thread t: Thread.getAllStackTraces().keySet()) {
			if(t.getId() == client.getSubscriberThreadId()){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					t.interrupt();
				} finally {
					((KafkaConsumerThread) t).shutdown();
				}
			}
        }
		
	}
	
	/**
	 * The consumer is built on the calling thread, so a configuration error throws into subscribe,
	 * which then frees the client. The thread id is recorded only after start.
	 */
	private void startSubscriptionInAThread(String clusterId, Client client, Topic topic, Optional<Integer> newPosition, String messageDataType, String keyDataType) {
		KafkaConsumer<Object, Object> kafkaConsumer = new KafkaConsumer<>(getSubscriberProperties(client, messageDataType, keyDataType));
		Thread kafkaConsumerThread = new KafkaConsumerThread(kafkaConsumer, clusterId, client, topic, newPosition, messageDataType, keyDataType);
		kafkaConsumerThread.start();
		client.setSubscriberThreadId(kafkaConsumerThread.getId());
	}
	
	/**
	 * Shared lookup for every public operation, so an unknown client id fails before any Kafka
	 * object is built.
	 */
	private Client getClient(String clusterId, String clientId, Map<String, Client> clientsByCluster) {
		Client client = clientsByCluster.get(clientId);
		if( client == null) {
			throw new IllegalArgumentException(String.format(DESIRED_CLIENT_NOT_REGISTERED_MSG, clientId, clusterId));
		}
		return client;
	}
	
	private void closeClient(Map.Entry<String, Map<String, Client>> entry) {
		String clusterId = entry.getKey();
		Map<String, Client> clientsByCluster = entry.getValue();
		for(Map.Entry<String, Client> clientEntry: clientsByCluster.entrySet() ) {
			wakeUpConsumerAndFreeClient(clusterId, clientEntry);
		}
	}

	/**
	 * A failure is logged for this client only, and closeAllClients moves on to the next one.
	 */
	private void wakeUpConsumerAndFreeClient(String clusterId, Map.Entry<String, Client> clientEntry) {
		try {
			LOGGER.debug("disconnecting clientId: {}, cluster id: {}", clientEntry.getValue().getId(), clusterId);
			// As on unsubscribe, the client's running consumer is woken and its thread ended.
			unSubscribe(clusterId, clientEntry.getValue().getId());
		} catch(Exception e) {
			LOGGER.error(PROBLEMS_DURING_DISCONNECT_CLIENT_MSG, clientEntry.getValue().getId(), clusterId, e);
		}
	}

	

	/**
	 * Consumer loop for one subscription. Only this thread polls and closes its KafkaConsumer;
	 * other threads reach it only through shutdown's wakeup, the KafkaConsumer call meant for use
	 * from another thread. The thread name joins cluster id, client id and filter, for example
	 * "c1_cl1_orders".
	 */
	private class KafkaConsumerThread extends Thread {
        /**
         * Set by shutdown; it ends the poll loop and tells run that the following WakeupException
         * is an expected stop.
         */
        private final AtomicBoolean closed = new AtomicBoolean(false);
        KafkaConsumer<Object, Object> kafkaConsumer;
        private Client client;
        String messageDataType;
        String keyDataType;
        Topic topic;
        Optional<Integer> newPosition;
        String clusterId;
            
        public KafkaConsumerThread(KafkaConsumer<Object, Object> kafkaConsumer, String clusterId, Client client, Topic topic, Optional<Integer> newPosition, String messageDataType, String keyDataType) {
        	super(clusterId + "_" + client.getId() + "_" + topic.getFilter());
        	this.kafkaConsumer = kafkaConsumer;
        	this.client = client;
        	this.messageDataType = messageDataType;
        	this.keyDataType = keyDataType; 
        	this.topic = topic;
        	this.newPosition = newPosition;
        	this.clusterId = clusterId;
        }
            
        @Override
        public void run() {
            // Partitions are looked up, assigned and optionally repositioned before the first
            // poll.
            try { 
            	Collection<TopicPartition> topicPartitions = determinePartitionsToSubscribe(topic, kafkaConsumer);
            	assignPartitions(topic, newPosition, kafkaConsumer, topicPartitions);
            	processEachReceivedMessageAndExecuteRelatedProcess(closed, clusterId, client, topic, messageDataType,
						keyDataType, kafkaConsumer);
            } catch (WakeupException e) {
            	// A wakeup after shutdown is the normal way to stop and goes unlogged; one without
            	// shutdown is reported.
            	if (!closed.get()) {
            		LOGGER.error("Error waking up the consumer", e);
            	}
            } finally {
                // Closing here, on the owning thread, releases the consumer on every exit, whether
                // normal or by exception.
                kafkaConsumer.close();
            }
        }

		public void shutdown() {
            closed.set(true);
            kafkaConsumer.wakeup();
        }
        
        /**
         * Runs until shutdown or until the client's subscribed flag is cleared. Both are checked
         * only between polls, so a cleared flag without a wakeup may take up to POLL_DURATION to
         * stop the loop. Records are processed one at a time, in poll order.
         */
        private void processEachReceivedMessageAndExecuteRelatedProcess(AtomicBoolean closed, String clusterId,
				Client client, Topic topic, String messageDataType, String keyDataType,
				KafkaConsumer<Object, Object> kafkaConsumer) {
			while (!closed.get() && client.isSubscribed().get()) {
				ConsumerRecords<Object, Object> records = kafkaConsumer.poll(Duration.ofMillis(POLL_DURATION)); 
				for (ConsumerRecord<Object, Object> consumerRecord : records) {
					executeProcess(topic, consumerRecord, clusterId, messageDataType, keyDataType);	 
				}
			}
		}

		/**
		 * Uses manual assignment rather than group subscription, so this consumer reads every
		 * listed partition itself. With newPosition present and a single-topic filter, every
		 * partition seeks to the same offset; for example, 5 on a topic with 3 partitions starts
		 * all 3 at offset 5. Otherwise the start positions come from committed offsets or the
		 * reset policy.
		 */
		private void assignPartitions(Topic topic, Optional<Integer> newPosition,
				KafkaConsumer<Object, Object> kafkaConsumer, Collection<TopicPartition> topicPartitions) {
			kafkaConsumer.assign(topicPartitions);
			if(newPosition.isPresent() && !topic.getFilter().contains(COMMA)) {
				List<PartitionInfo> partitionInfos = kafkaConsumer.partitionsFor(topic.getFilter());
				for (PartitionInfo partitionInfo : partitionInfos) {
					TopicPartition topicPartition = new TopicPartition(partitionInfo.topic(), partitionInfo.partition());
					kafkaConsumer.seek(topicPartition, newPosition.get());
				}
			}
		}

		/**
		 * Splits the filter on commas and trims each name, so "orders, payments" yields the
		 * partitions of both topics in that order.
		 */
		private Collection<TopicPartition> determinePartitionsToSubscribe(Topic topic, KafkaConsumer<Object, Object> kafkaConsumer) {
			String[] topics = topic.getFilter().split(COMMA);
			Collection<TopicPartition> topicPartitions = new ArrayList<>();
			for(String currentTopic: topics) {
				List<PartitionInfo> partitionInfos = kafkaConsumer.partitionsFor(currentTopic.trim()); 
				pullOutAndConvertPartitions(topicPartitions, partitionInfos);
			}
			return topicPartitions;
		}
		
		private void pullOutAndConvertPartitions(Collection<TopicPartition> topicPartitions,
				List<PartitionInfo> partitionInfos) {
			for (PartitionInfo partitionInfo : partitionInfos) { 
				topicPartitions.add(new TopicPartition(partitionInfo.topic(), partitionInfo.partition()));
			}
		}
		
        /**
         * Only exceptions from the process are caught, so one failing record does not stop the
         * loop. An exception from makeInput leaves run, whose finally block closes the consumer.
         */
        private void executeProcess(Topic topic, ConsumerRecord<Object, Object> consumerRecord, String clusterId, String messageDataType, String keyDataType) {
        	X4Document receivedMessage = makeInput(clusterId, consumerRecord.key(), consumerRecord.value(), consumerRecord.topic(), consumerRecord.offset(), messageDataType, keyDataType, consumerRecord.headers()); 
			try {
				topic.getProcess().executeProcess(receivedMessage);
				LOGGER.debug("Apache Kafka message has been processed by process {}", topic.getProcess().getProcessUrl());
			} catch(Exception e) {
				LOGGER.warn("Process has thrown an exception ", e);
			}
        }

    }

	/**
	 * Turns a deserialized key or value back into text. Each cast matches the deserializer that
	 * getDeserializerName picked for the same name; for example, "Long" yields a Long such as 42,
	 * which becomes "42".
	 */
	private String getStringValue(Object value, String dataType) {
		// A missing key or a null value stays null, whatever the data type.
		if(value == null) {
			return null;
		}
		switch (dataType) {
			case STRING_DATA_TYPE: return (String) value;
			case DOUBLE_DATA_TYPE: return Double.toString((double) value);
			case FLOAT_DATA_TYPE: return Float.toString((float) value);
			case INTEGER_DATA_TYPE: return Integer.toString((int) value);
			case LONG_DATA_TYPE: return Long.toString((long) value);
			case SHORT_DATA_TYPE: return Short.toString((short) value);
			// The MIME encoder breaks output into lines of 76 characters, so long binary values
			// carry line breaks inside the XML.
			case BYTES_DATA_TYPE: return Base64.getMimeEncoder().encodeToString(((Bytes) value).get());
			case BYTEARRAY_DATA_TYPE: return Base64.getMimeEncoder().encodeToString((byte[]) value);
			case UUID_DATA_TYPE: return ((UUID) value).toString();
			// String, None and unknown names used StringDeserializer, so the value is already a
			// String.
			default: return (String) value;
		}
	}
	
	/**
	 * Builds the process input as XML text holding cluster, topic, offset, key, data and headers.
	 * A null value instead yields a document with only an empty Message element, leaving out the
	 * key, topic, offset and headers.
	 */
	private X4Document makeInput(String clusterId, Object recordKey , Object recordValue, String recordTopic , long recordOffset, String messageDataType, String keyDataType, Headers headers) {
		String data = getStringValue(recordValue, messageDataType);
		String key = getStringValue(recordKey, keyDataType);
		MessageHeaders messageHeaders = getHeadersFromReceivedRecord(headers);
		if(data != null) {
			try {
				ReceivedMessageContent messageContent; 
				// Only binary values are labelled Base64, which tells the process that the data
				// text has to be decoded.
				if(BYTES_DATA_TYPE.equals(messageDataType) || BYTEARRAY_DATA_TYPE.equals(messageDataType)) {
					messageContent = new ReceivedMessageContent(BASE64, key, data);
				} else {
					messageContent = new ReceivedMessageContent(null, key, data);
				}
				ReceivedMessage receivedMessage = new ReceivedMessage(clusterId, recordTopic,
						Long.toString(recordOffset), messageContent, messageHeaders);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The marshaller is not thread-safe, and every subscribed client's thread uses it.
				synchronized(jaxbMarshaller) {
					// The property is set inside the lock, so it is still in place for the marshal
					// call that follows.
					jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
					jaxbMarshaller.marshal(receivedMessage, baos);
				}
				// The marshaller writes UTF-8, its default encoding, so the bytes are labelled so.
				return X4DocumentFactory.createX4Document(baos.toByteArray(), StandardCharsets.UTF_8.name(), "text/xml");
			} catch  (JAXBException e) {
				throw new AdapterExecutionException(ERROR_MARSHALLING_RECEIVED_MESSAGE_MSG);
			}
		} else {
			Document doc = DocumentFactory.getInstance().createDocument();
			doc.addElement(MESSAGE_ELEM);
			return  X4DocumentFactory.createX4Document(doc);
		}
	}
	
	/**
	 * Each header value is turned into a String with the platform default charset; a null value
	 * stays null. A record without headers yields an empty list rather than null.
	 */
	private MessageHeaders getHeadersFromReceivedRecord(Headers headers) {
		MessageHeaders messageHeaders = null;
		if(headers != null) {
			messageHeaders = new MessageHeaders();
			List<MessageHeader> messageHeadersList = new ArrayList<>();
			for(Header header : headers) {
				messageHeadersList.add(new MessageHeader(header.key(), header.value() == null ? null : new String( header.value())));}
			messageHeaders.setMessageHeadersList(messageHeadersList);
		}
		return messageHeaders;
	}
	
	/**
	 * Maps a data type name to a Kafka deserializer class name, and any unlisted name, String and
	 * None included, gets StringDeserializer. Keep this in step with getStringValue, whose casts
	 * assume these types.
	 */
	private String getDeserializerName(String dataType) {
		String valueDeserializerClassName;
		switch (dataType) {
			case DOUBLE_DATA_TYPE: valueDeserializerClassName = DoubleDeserializer.class.getName(); break;
			case FLOAT_DATA_TYPE: valueDeserializerClassName = FloatDeserializer.class.getName(); break;
			case INTEGER_DATA_TYPE: valueDeserializerClassName = IntegerDeserializer.class.getName(); break;
			case LONG_DATA_TYPE: valueDeserializerClassName = LongDeserializer.class.getName(); break;
			case SHORT_DATA_TYPE: valueDeserializerClassName = ShortDeserializer.class.getName(); break;
			case BYTES_DATA_TYPE: valueDeserializerClassName = BytesDeserializer.class.getName(); break;
			case BYTEARRAY_DATA_TYPE: valueDeserializerClassName = ByteArrayDeserializer.class.getName(); break;
			case UUID_DATA_TYPE: valueDeserializerClassName = UUIDDeserializer.class.getName(); break;
			default: valueDeserializerClassName = StringDeserializer.class.getName(); break;
		}
		return valueDeserializerClassName;
	}
	
	/**
	 * Serializer counterpart of getDeserializerName; keep it in step with getSerializedValue,
	 * which produces the objects these serializers accept.
	 */
	private String getSerializerName(String dataType) {
		String valueSerializerClassName;
		switch (dataType) {
			case DOUBLE_DATA_TYPE: valueSerializerClassName = DoubleSerializer.class.getName(); break;
			case FLOAT_DATA_TYPE: valueSerializerClassName = FloatSerializer.class.getName(); break;
			case INTEGER_DATA_TYPE: valueSerializerClassName = IntegerSerializer.class.getName(); break;
			case LONG_DATA_TYPE: valueSerializerClassName = LongSerializer.class.getName(); break;
			case SHORT_DATA_TYPE: valueSerializerClassName = ShortSerializer.class.getName(); break;
			case BYTES_DATA_TYPE: valueSerializerClassName = BytesSerializer.class.getName(); break;
			case BYTEARRAY_DATA_TYPE: valueSerializerClassName = ByteArraySerializer.class.getName(); break;
			case UUID_DATA_TYPE: valueSerializerClassName = UUIDSerializer.class.getName(); break;
			default: valueSerializerClassName = StringSerializer.class.getName(); break;
		}
		return valueSerializerClassName;
	}
	
	/**
	 * Writes the deserializers into the client's own Properties and returns that same object, so
	 * the last call decides for any consumer built afterwards. For example, getLastOffsets resets
	 * both to String.
	 */
	private Properties getSubscriberProperties(Client client, String messageDataType, String keyDataType) {
		client.getSubscriberProperties().setProperty("value.deserializer", getDeserializerName(messageDataType));
        client.getSubscriberProperties().setProperty("key.deserializer", getDeserializerName(keyDataType));
		return client.getSubscriberProperties();
	}
	
	/**
	 * Same pattern for the publisher Properties: serializers are written into the client's object,
	 * and that object is returned.
	 */
	private Properties getPublisherProperties(Client client, String messageDataType, String keyDataType) {
		client.getPublisherProperties().setProperty("value.serializer", getSerializerName(messageDataType));
        client.getPublisherProperties().setProperty("key.serializer", getSerializerName(keyDataType));
		return client.getPublisherProperties();
	}
	
	/**
	 * String deserializers for getLastOffsets, which reads only partition metadata and committed
	 * offsets.
	 */
	private Properties getDefaultSubscriberProperties(Client client) {
        return getSubscriberProperties(client, STRING_DATA_TYPE, STRING_DATA_TYPE);
	}
	
	/**
	 * A keystore configuration with a blank private key password adds nothing; otherwise it sets
	 * SSL with truststore and keystore entries. A username and password configuration sets
	 * SASL_SSL with a PLAIN JAAS line, and any other type adds nothing. Entries from earlier calls
	 * stay in the Properties.
	 */
	private void addSecurityProperties(Properties propertiesObject, SslConfiguration sslConfig) {
    	if(sslConfig instanceof KeystoreSslConfiguration) {
    		KeystoreSslConfiguration keystoreSslConfig = (KeystoreSslConfiguration) sslConfig;
    		if(StringUtils.isBlank(keystoreSslConfig.getPrivateKeyPassword())) {
				return;
			}
			propertiesObject.put("security.protocol", "SSL");
	    	propertiesObject.put("ssl.truststore.location", keystoreSslConfig.getTrustStore().getPath());
	    	propertiesObject.put("ssl.truststore.password", keystoreSslConfig.getTrustStore().getPassword());
	    	propertiesObject.put("ssl.keystore.location", keystoreSslConfig.getKeyStore().getPath());
	    	propertiesObject.put("ssl.keystore.password", keystoreSslConfig.getKeyStore().getPassword());
	    	propertiesObject.put("ssl.key.password", keystoreSslConfig.getPrivateKeyPassword());
    	} else if (sslConfig instanceof UserPasswordSslConfiguration){
    		UserPasswordSslConfiguration upSslConfig = (UserPasswordSslConfiguration) sslConfig;
    		String jaasTemplate = "org.apache.kafka.common.security.plain.PlainLoginModule required username=\"%s\" password=\"%s\";";
    		String username = escapeJaasValue(upSslConfig.getUsername());
    		String password = escapeJaasValue(upSslConfig.getPassword());
    	    String jaasCfg = String.format(jaasTemplate, username, password);
    	    propertiesObject.put("sasl.jaas.config", jaasCfg);
    	    propertiesObject.put("sasl.mechanism", "PLAIN");
    	    propertiesObject.put("security.protocol", "SASL_SSL");
    	}
    }

	// Escapes backslashes and quotes so the value stays inside its quoted JAAS option
	private String escapeJaasValue(String value) {
		if(value == null) {
			return null;
		}
		// For example, pa"ss becomes pa\"ss and a\b becomes a\\b. Backslashes are replaced first,
		// so the backslashes added before quotes are not doubled again.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}
	
	
}
