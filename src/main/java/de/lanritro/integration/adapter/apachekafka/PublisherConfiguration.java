/*
 * Holds the publisher's settings as annotated fields described to the adapter framework by
 * AdapterParameter metadata: three identifiers declared mandatory, plus the serializer types for
 * keys and messages. SSL settings are not declared here. The adapter and the SSL helpers read them
 * through the inherited ApacheKafkaBaseConfiguration getters.
 */
package de.lanritro.integration.adapter.apachekafka;

import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.annotations.AllowedPropertiesValue;
import de.lanritro.integration.adapter.annotations.AllowedPropertyValue;
import de.lanritro.integration.adapter.core.AdapterParameterDataType;

/**
 * PublisherConfiguration contains the general information required by the publisher(clusterId, clientId, etc).
 */
public class PublisherConfiguration extends ApacheKafkaBaseConfiguration {

    /**
     * Marked not optional, and also rejected as null or empty by ApacheKafkaPublisherAdapter
     * before publishing; the same holds for clientId and topic.
     */
    @AdapterParameter(dataType = AdapterParameterDataType.STRING,
            displayName = "Cluster Id",
            description = "Id of the Kafka cluster",
            optional = false
    )
    private String clusterId;

    @AdapterParameter(dataType = AdapterParameterDataType.STRING,
            displayName = "Client Id",
            description = "Client's id which publishes the message",
            optional = false
    )
    private String clientId;

    @AdapterParameter(dataType = AdapterParameterDataType.STRING,
            displayName = "Topic",
            description = "Topic where the messages are sent",
            optional = false
    )
    private String topic;


    /**
     * The allowed values are listed below. The getter returns the value string, such as
     * "ByteArray", not the display name "BYTEARRAY", and the adapter passes that string to the
     * listener unchanged.
     */
    @AdapterParameter(dataType = AdapterParameterDataType.ARRAY,
            displayName = "Serialization Key Type",
            description = "Data type of the key that is sent, to be serialized.",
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
     * Unlike the key type, the message type offers no NONE option and declares "String" as its
     * default.
     */
    @AdapterParameter(dataType = AdapterParameterDataType.ARRAY,
            displayName = "Serialization Message Type",
            description = "Data type of the message that is sent, to be serialized.",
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

    // getters and setters
    public String getClusterId() {
        return clusterId;
    }

    /**
     * Setters store values as given, with no trimming or checks, so whitespace-only ids pass the
     * publisher's null-or-empty validation.
     */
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

    /**
     * Both type fields start as null in this class; the declared defaults are annotation metadata,
     * not field initialisers.
     */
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
