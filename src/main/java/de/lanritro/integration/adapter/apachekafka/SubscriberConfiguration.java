/*
 * Holds the subscriber's settings as annotated fields: the cluster and client ids, the topic, the
 * process name, an optional consumer position, and the deserializer types for keys and messages.
 * ApacheKafkaSubscriberAdapter reads them for each operation, and the SSL settings come from the
 * inherited ApacheKafkaBaseConfiguration getters. Which fields are actually required differs by
 * operation and is decided by the adapter's validators, not by the optional flags declared here.
 */
package de.lanritro.integration.adapter.apachekafka;

import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.annotations.AllowedPropertiesValue;
import de.lanritro.integration.adapter.annotations.AllowedPropertyValue;
import de.lanritro.integration.adapter.core.AdapterParameterDataType;

/**
 * SubscriberConfiguration contains the general information required by the subscriber (clusterId, clientId, topic, process).
 */
public class SubscriberConfiguration extends ApacheKafkaBaseConfiguration {

    /**
     * Required by every operation, as is clientId; the adapter rejects null or empty values before
     * contacting the listener.
     */
    @AdapterParameter(dataType = AdapterParameterDataType.STRING,
            displayName = "Cluster Id",
            description = "Id of Kafka cluster",
            optional = false
    )
    private String clusterId;

    @AdapterParameter(dataType = AdapterParameterDataType.STRING,
            displayName = "Client Id",
            description = "Id of the client who subscribes to the specific topic",
            optional = false
    )
    private String clientId;

    /**
     * Declared optional, but Subscribe and Unsubscribe reject a null or empty topic; only Last
     * offset accepts it missing.
     */
    @AdapterParameter(dataType = AdapterParameterDataType.STRING,
            displayName = "Topic",
            description = "Topic from messages are received",
            optional = true
    )
    private String topic;

    /**
     * Also declared optional, yet Subscribe requires it; no other operation reads it.
     */
    @AdapterParameter(dataType = AdapterParameterDataType.STRING,
            displayName = "Process",
            description = "Process executed after receiving the message",
            optional = true
    )
    private String process;


    /**
     * A boxed Integer, so an unset position stays null. The adapter wraps it with
     * Optional.ofNullable, so null reaches the listener as Optional.empty. No range check is made
     * here.
     */
    @AdapterParameter(dataType = AdapterParameterDataType.INTEGER,
            displayName = "Consumer position",
            description = "Sets the consumer position" +
                    " from the messages will be considered to be read",
            optional = true
    )
    private Integer consumerPosition;

    /**
     * Values are stored as the listed value strings, such as "ByteArray", and handed to the
     * listener as given; the key type declares "None" as its default and offers a NONE option.
     */
    @AdapterParameter(dataType = AdapterParameterDataType.ARRAY,
            displayName = "Deserialization Key type",
            description = "Data type of the key that is received, to be deserialized.",
            optional = true,
            defaultValue = "None"
    )
    @AllowedPropertiesValue({
            @AllowedPropertyValue(displayName = "BYTES", value = "Bytes"),
            @AllowedPropertyValue(displayName = "BYTEARRAY", value = "ByteArray"),
            @AllowedPropertyValue(displayName = "DOUBLE", value = "Double"),
            @AllowedPropertyValue(displayName = "FLOAT", value = "Float"),
            @AllowedPropertyValue(displayName = "INTEGER", value = "Integer"),
            @AllowedPropertyValue(displayName = "LONG", value = "Long"),
            @AllowedPropertyValue(displayName = "NONE", value = "None"),
            @AllowedPropertyValue(displayName = "SHORT", value = "Short"),
            @AllowedPropertyValue(displayName = "STRING", value = "String"),
            @AllowedPropertyValue(displayName = "UUID", value = "UUID")
    })
    private String keyDataType;

    /**
     * The message type omits the NONE option and declares "String" as its default.
     */
    @AdapterParameter(dataType = AdapterParameterDataType.ARRAY,
            displayName = "Deserialization Message type",
            description = "Data type of the message that is received, to be deserialized.",
            optional = true,
            defaultValue = "String"
    )
    @AllowedPropertiesValue({
            @AllowedPropertyValue(displayName = "BYTES", value = "Bytes"),
            @AllowedPropertyValue(displayName = "BYTEARRAY", value = "ByteArray"),
            @AllowedPropertyValue(displayName = "DOUBLE", value = "Double"),
            @AllowedPropertyValue(displayName = "FLOAT", value = "Float"),
            @AllowedPropertyValue(displayName = "INTEGER", value = "Integer"),
            @AllowedPropertyValue(displayName = "LONG", value = "Long"),
            @AllowedPropertyValue(displayName = "SHORT", value = "Short"),
            @AllowedPropertyValue(displayName = "STRING", value = "String"),
            @AllowedPropertyValue(displayName = "UUID", value = "UUID")
    })
    private String messageDataType;

    /**
     * Accessors store and return values unchanged, with no trimming, so a whitespace-only id
     * passes the adapter's null-or-empty checks.
     */
    public String getClusterId() {
        return clusterId;
    }

    public void setClusterId(String clusterId) {
        this.clusterId = clusterId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getProcess() {
        return process;
    }

    public void setProcess(String process) {
        this.process = process;
    }

    public Integer getConsumerPosition() {
        return consumerPosition;
    }

    /**
     * Accepts null, which clears the position.
     */
    public void setConsumerPosition(Integer consumerPosition) {
        this.consumerPosition = consumerPosition;
    }

    public String getMessageDataType() {
        return messageDataType;
    }

    public void setMessageDataType(String messageDataType) {
        this.messageDataType = messageDataType;
    }

    public String getKeyDataType() {
        return keyDataType;
    }

    public void setKeyDataType(String keyDataType) {
        this.keyDataType = keyDataType;
    }
}
