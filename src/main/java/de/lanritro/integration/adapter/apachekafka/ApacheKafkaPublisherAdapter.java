/*
 * Publishes a list of messages to one topic of a Kafka cluster. The cluster, client, topic,
 * serializer types and optional SSL settings all come from the PublisherConfiguration bean this
 * adapter owns. The Publish operation first checks the required ids and the SSL parameter groups,
 * then rejects an empty message list, and only then hands everything to the shared
 * ApacheKafkaBootstrapListener singleton. Failures from the listener are rethrown as
 * AdapterExecutionException carrying the cluster id. Validation failures surface as
 * RequiredAdapterParameterException because they are raised before the try block.
 */
package de.lanritro.integration.adapter.apachekafka;

import com.google.common.base.Strings;

import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.AdapterIcon;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.apachekafka.beans.PublicationMessages;
import de.lanritro.integration.adapter.apachekafka.listener.ApacheKafkaBootstrapListener;
import de.lanritro.integration.adapter.core.AdapterExecutionException;
import de.lanritro.integration.adapter.core.BaseAdapter;
import de.lanritro.integration.adapter.core.RequiredAdapterParameterException;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;

import org.apache.kafka.common.KafkaException;

/**
 * Adapter which let client publish messages to a kafka cluster in specific topics
 */
@RequiresLicense(violationReaction = Reaction.Log)
@AdapterDescription(displayName = "Apache Kafka Publisher",
        category = "Message Oriented Middleware",
        description = "A Kafka client that publishes messages to a specific topic in a Apache Kafka cluster",
        configurationBeanClass = PublisherConfiguration.class,
        version = "2.0.1"
)
@AdapterIcon(icon16 = "/kafkaIcons/kafka-16.png",
        icon24 = "/kafkaIcons/kafka-24.png",
        icon32 = "/kafkaIcons/kafka-32.png",
        icon48 = "/kafkaIcons/kafka-48.png"
)
public class ApacheKafkaPublisherAdapter extends BaseAdapter {

    /**
     * Created once per adapter instance and returned by getConfigurationBean; Publish reads its
     * current values on every call, so the required fields must be set before it runs.
     */
    private PublisherConfiguration configuration = new PublisherConfiguration();

    private static final String ERROR_ON_KAFKA_PUBLISHER = "Error on Kafka Publisher: ";

    private static final String REQUIRED_PARAMETERS_ERROR_MSG = "Required parameters are not informed: ";

    @Override
    public PublisherConfiguration getConfigurationBean() {
        return this.configuration;
    }

    @AdapterOperation(name = "Publish")
    public void publishMessages(PublicationMessages input) {
        validateRequiredParameters();
        // Checks both SSL groups up front, because buildSSLConfiguration stops after finding a
        // complete keystore group and would not notice a username given without a password.
        SslConfigurationValidator.INSTANCE.validateSSLAdapterParameters(configuration);

        // A missing or empty message list is rejected instead of being forwarded as a no-op publish.
        if (input.getMessages() == null || input.getMessages().isEmpty()) {
            throw new AdapterExecutionException("Input must not be null");
        }

        try {
            // The SSL argument is empty when no SSL parameters were filled in.
            ApacheKafkaBootstrapListener.INSTANCE.publish(configuration.getClusterId(), configuration.getClientId(),
                    configuration.getTopic(), input, configuration.getMessageDataType(),
                    configuration.getKeyDataType(),
                    SslConfigurationFactory.INSTANCE.buildSSLConfiguration(configuration));
        } catch (KafkaException e) {
            // For Kafka errors the message of the wrapped cause is reported, since it usually
            // names the concrete failure; one without a cause reports its own message.
            throw new AdapterExecutionException(ERROR_ON_KAFKA_PUBLISHER + configuration.getClusterId() + ": " + (e.getCause() != null ? e.getCause() : e).getMessage());
        } catch (Exception e) {
            // Any non-Kafka failure keeps its own message; for cluster "c1" the result reads
            // "Error on Kafka Publisher: c1: " followed by that message.
            throw new AdapterExecutionException(ERROR_ON_KAFKA_PUBLISHER + configuration.getClusterId() + ": " + e.getMessage());
        }
    }

    /**
     * Collects every missing field before throwing, so one error names all of them in the fixed
     * order ClusterId, ClientId, Topic. For example, a null cluster id and an empty topic give
     * "Required parameters are not informed: ClusterId, Topic". Null and empty strings count as
     * missing; whitespace-only values do not.
     */
    private void validateRequiredParameters() {
        StringBuilder validationError = new StringBuilder();

        if (Strings.isNullOrEmpty(configuration.getClusterId())) {
            if (validationError.length() > 0) {
                validationError.append(", ");
            }
            validationError.append("ClusterId");
        }

        if (Strings.isNullOrEmpty(configuration.getClientId())) {
            if (validationError.length() > 0) {
                validationError.append(", ");
            }
            validationError.append("ClientId");
        }

        if (Strings.isNullOrEmpty(configuration.getTopic())) {
            if (validationError.length() > 0) {
                validationError.append(", ");
            }
            validationError.append("Topic");
        }

        // An empty builder means all three fields are present, and the method returns normally.
        if (validationError.length() > 0) {
            throw new RequiredAdapterParameterException(REQUIRED_PARAMETERS_ERROR_MSG + validationError.toString());
        }
    }
}
