/*
 * Publishes through the local broker's SSL cluster "ssl" and SASL_SSL cluster "sasl": the first
 * time with all five keystore parameters set on the adapter, the second with none, so the
 * cluster's file configuration supplies the credentials. A third test checks that a partly filled
 * set of either kind is refused with a RequiredAdapterParameterException.
 */
package de.lanritro.integration.adapter.apachekafka;

import static de.lanritro.integration.adapter.apachekafka.ApacheKafkaPublisherAdapterTest.messages;
import static de.lanritro.integration.adapter.apachekafka.ApacheKafkaPublisherAdapterTest.publisher;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lanritro.integration.adapter.core.RequiredAdapterParameterException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ApacheKafkaSslTest {

    private static LocalKafkaBroker broker;

    @BeforeAll
    static void startBroker() throws Exception {
        broker = LocalKafkaBroker.shared();
    }

    @Test
    void publishesThroughTheSslListenerWithKeystoreParameters() {
        ApacheKafkaPublisherAdapter adapter = publisher("ssl", "ssl-topic", "String");
        adapter.getConfigurationBean().setTrustStorePath(broker.store("truststore.p12"));
        adapter.getConfigurationBean().setTrustStorePassword(LocalKafkaBroker.STORE_PASSWORD);
        adapter.getConfigurationBean().setKeyStorePath(broker.store("keystore.p12"));
        adapter.getConfigurationBean().setKeyStorePassword(LocalKafkaBroker.STORE_PASSWORD);
        // All three passwords are the same store password here, but each has to be set, or the
        // keystore set counts as partial.
        adapter.getConfigurationBean().setPrivateKeyPassword(LocalKafkaBroker.STORE_PASSWORD);
        adapter.publishMessages(messages("<Message>over SSL</Message>"));
        assertEquals("over SSL", broker.read("ssl-topic", 1).get(0).value());
    }

    @Test
    void publishesThroughTheSaslSslListenerWithTheCredentialsOfTheConfigFile() {
        // No SSL parameter is set, so the listener falls back to the sasl cluster's
        // SslConfiguration from the config file.
        publisher("sasl", "sasl-topic", "String").publishMessages(messages("<Message>over SASL_SSL</Message>"));
        assertEquals("over SASL_SSL", broker.read("sasl-topic", 1).get(0).value());
    }

    @Test
    void rejectsAPartlyFilledParameterSetBeforeAnyConnection() {
        ApacheKafkaPublisherAdapter keystore = publisher("ssl", "ssl-topic", "String");
        keystore.getConfigurationBean().setTrustStorePath(broker.store("truststore.p12"));
        ApacheKafkaPublisherAdapter username = publisher("sasl", "sasl-topic", "String");
        username.getConfigurationBean().setUsername("alice");
        for (ApacheKafkaPublisherAdapter adapter : new ApacheKafkaPublisherAdapter[] {keystore, username}) {
            // Each adapter fills exactly one parameter of its set, and only the message prefix is
            // compared.
            assertTrue(assertThrows(RequiredAdapterParameterException.class,
                    () -> adapter.publishMessages(messages("<Message>m</Message>"))).getMessage()
                    .startsWith("All SSL parameters need to be informed"));
        }
    }
}
