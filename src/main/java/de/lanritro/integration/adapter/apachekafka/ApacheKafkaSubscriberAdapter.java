/*
 * Exposes three operations for one Kafka consumer identified by cluster id and client id.
 * Subscribe registers it on a topic together with the configured process, Last offset returns an
 * Offsets result from the listener, and Unsubscribe removes it. Each operation first checks its
 * own set of required fields from the SubscriberConfiguration bean, and the two operations that
 * connect to the cluster also check the SSL parameter groups. All three then delegate to the
 * shared ApacheKafkaBootstrapListener singleton. Kafka failures are reported with the message of
 * their cause and other failures with their own message, both prefixed with the cluster id.
 */
package de.lanritro.integration.adapter.apachekafka;

import com.google.common.base.Strings;

import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.AdapterIcon;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.apachekafka.beans.Offsets;
import de.lanritro.integration.adapter.apachekafka.listener.ApacheKafkaBootstrapListener;
import de.lanritro.integration.adapter.core.AdapterExecutionException;
import de.lanritro.integration.adapter.core.BaseAdapter;
import de.lanritro.integration.adapter.core.RequiredAdapterParameterException;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;

import java.util.Optional;

import org.apache.kafka.common.KafkaException;

/**
 * Adapter which helps clients subscribe to a kafka topic in order to get messages
 */
@RequiresLicense(violationReaction = Reaction.Log)
@AdapterDescription(displayName = "Apache Kafka Subscriber",
        category = "Message Oriented Middleware",
        description = "Adapter that lets receive messages from a topic in a Apache Kafka cluster",
        configurationBeanClass = SubscriberConfiguration.class,
        version = "2.0.0"
)
@AdapterIcon(icon16 = "/kafkaIcons/kafka-16.png",
        icon24 = "/kafkaIcons/kafka-24.png",
        icon32 = "/kafkaIcons/kafka-32.png",
        icon48 = "/kafkaIcons/kafka-48.png"
)
public class ApacheKafkaSubscriberAdapter extends BaseAdapter {

    /**
     * Names listed in required-parameter errors, in the order the checks run.
     */
    private static final String PROCESS = "Process";
    private static final String TOPIC = "Topic";
    private static final String CLIENT_ID = "ClientId";
    private static final String CLUSTER_ID = "ClusterId";

    /**
     * Shared by all three operations; getConfigurationBean exposes it so its fields can be filled
     * in before an operation runs.
     */
    private SubscriberConfiguration configuration = new SubscriberConfiguration();

    private static final String ERROR_ON_KAFKA_SUBSCRIBER = "Error on Kafka Subscriber: ";

    private static final String REQUIRED_PARAMETERS_ERROR_MSG = "Required parameters are not informed: ";

    @Override
    public SubscriberConfiguration getConfigurationBean() {
        return this.configuration;
    }

    @AdapterOperation(name = "Subscribe")
    public void subscribeToTopic() {
        validateRequiredSubscribeParameters();
        // Runs before the try block, so a partial SSL group fails as
        // RequiredAdapterParameterException. It also catches a lone username or password, which
        // buildSSLConfiguration skips once it finds a full keystore group.
        SslConfigurationValidator.INSTANCE.validateSSLAdapterParameters(configuration);

        try {
            // A null consumer position becomes Optional.empty, so the listener gets an absent
            // position rather than null; the SSL argument is likewise empty when no SSL group is
            // filled in.
            ApacheKafkaBootstrapListener.INSTANCE.subscribe(configuration.getClusterId(), configuration.getClientId(),
                    configuration.getTopic(), configuration.getProcess(), Optional.ofNullable(configuration.getConsumerPosition()),
                    configuration.getMessageDataType(), configuration.getKeyDataType(), SslConfigurationFactory.INSTANCE.buildSSLConfiguration(configuration));
        } catch (KafkaException e) {
            throw new AdapterExecutionException(ERROR_ON_KAFKA_SUBSCRIBER + configuration.getClusterId() + ": " + (e.getCause() != null ? e.getCause() : e).getMessage());
        } catch (Exception e) {
            throw new AdapterExecutionException(ERROR_ON_KAFKA_SUBSCRIBER + configuration.getClusterId() + ": " + e.getMessage());
        }
    }

    /**
     * Unlike Subscribe, this requires only ClusterId and ClientId; the topic is passed to the
     * listener as set, so it may be null or empty here.
     */
    @AdapterOperation(name = "Last offset")
    public Offsets getLastOffset() {
        validateRequiredLastOffsetParameters();
        SslConfigurationValidator.INSTANCE.validateSSLAdapterParameters(configuration);

        try {
            return ApacheKafkaBootstrapListener.INSTANCE.getLastOffset(configuration.getClusterId(), configuration.getClientId(),
                    configuration.getTopic(), SslConfigurationFactory.INSTANCE.buildSSLConfiguration(configuration));
        } catch (KafkaException e) {
            // Uses its own prefix instead of ERROR_ON_KAFKA_SUBSCRIBER; for cluster "c1" the
            // result reads "Error getting last offset. Further details: c1: " followed by the
            // cause message.
            throw new AdapterExecutionException("Error getting last offset. Further details: " + configuration.getClusterId() + ": " +
                    (e.getCause() != null ? e.getCause() : e).getMessage());
        } catch (Exception e) {
            throw new AdapterExecutionException("Error getting last offset. Further details: " + configuration.getClusterId() + ": " +
                    e.getMessage());
        }

    }

    /**
     * No SSL validation happens here, and only the cluster and client ids reach the listener, so
     * SSL fields have no effect on unsubscribing.
     */
    @AdapterOperation(name = "Unsubscribe")
    public void unSubscribeClient() {
        validateRequiredUnSubscribeParameters();

        try {
            ApacheKafkaBootstrapListener.INSTANCE.unSubscribe(configuration.getClusterId(), configuration.getClientId());
        } catch (KafkaException e) {
            throw new AdapterExecutionException(ERROR_ON_KAFKA_SUBSCRIBER + configuration.getClusterId() + ": " + (e.getCause() != null ? e.getCause() : e).getMessage());
        } catch (Exception e) {
            throw new AdapterExecutionException(ERROR_ON_KAFKA_SUBSCRIBER + configuration.getClusterId() + ": " + e.getMessage());
        }
    }

    /**
     * Each validator appends missing names with a comma separator and throws once at the end; null
     * and empty strings count as missing. For example, a null ClientId here gives "Required
     * parameters are not informed: ClientId".
     */
    private void validateRequiredLastOffsetParameters() {
        StringBuilder validationError = new StringBuilder();

        if (Strings.isNullOrEmpty(configuration.getClusterId())) {
            if (validationError.length() > 0) {
                validationError.append(", ");
            }
            validationError.append(CLUSTER_ID);
        }

        if (Strings.isNullOrEmpty(configuration.getClientId())) {
            if (validationError.length() > 0) {
                validationError.append(", ");
            }
            validationError.append(CLIENT_ID);
        }

        if (validationError.length() > 0) {
            throw new RequiredAdapterParameterException(REQUIRED_PARAMETERS_ERROR_MSG + validationError.toString());
        }
    }

    /**
     * Same pattern, with Topic added as a third required field.
     */
    private void validateRequiredUnSubscribeParameters() {
        StringBuilder validationError = new StringBuilder();

        if (Strings.isNullOrEmpty(configuration.getClusterId())) {
            if (validationError.length() > 0) {
                validationError.append(", ");
            }
            validationError.append(CLUSTER_ID);
        }

        if (Strings.isNullOrEmpty(configuration.getClientId())) {
            if (validationError.length() > 0) {
                validationError.append(", ");
            }
            validationError.append(CLIENT_ID);
        }

        if (Strings.isNullOrEmpty(configuration.getTopic())) {
            if (validationError.length() > 0) {
                validationError.append(", ");
            }
            validationError.append(TOPIC);
        }

        if (validationError.length() > 0) {
            throw new RequiredAdapterParameterException(REQUIRED_PARAMETERS_ERROR_MSG + validationError.toString());
        }
    }

    /**
     * The strictest check: ClusterId, ClientId, Topic and Process must all be non-empty. The
     * configuration bean marks Topic and Process optional, but an empty one still fails here. For
     * example, a missing topic and process give "Required parameters are not informed: Topic,
     * Process".
     */
    private void validateRequiredSubscribeParameters() {
        StringBuilder validationError = new StringBuilder();

        if (Strings.isNullOrEmpty(configuration.getClusterId())) {
            if (validationError.length() > 0) {
                validationError.append(", ");
            }
            validationError.append(CLUSTER_ID);
        }

        if (Strings.isNullOrEmpty(configuration.getClientId())) {
            if (validationError.length() > 0) {
                validationError.append(", ");
            }
            validationError.append(CLIENT_ID);
        }

        if (Strings.isNullOrEmpty(configuration.getTopic())) {
            if (validationError.length() > 0) {
                validationError.append(", ");
            }
            validationError.append(TOPIC);
        }

        if (Strings.isNullOrEmpty(configuration.getProcess())) {
            if (validationError.length() > 0) {
                validationError.append(", ");
            }
            validationError.append(PROCESS);
        }

        if (validationError.length() > 0) {
            throw new RequiredAdapterParameterException(REQUIRED_PARAMETERS_ERROR_MSG + validationError.toString());
        }
    }


}
