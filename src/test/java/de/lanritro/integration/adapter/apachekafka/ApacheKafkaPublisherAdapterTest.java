/*
 * Runs the publisher adapter end to end against the shared local broker and offers two helpers
 * that the other test classes import: messages binds input XML the way the host does, and
 * publisher builds an adapter for the "publisher" client with String keys. The tests read the
 * records back from the broker, then check the exact errors for missing parameters, empty input,
 * an unknown cluster, a non-numeric Integer payload and a topic name the broker refuses.
 */
package de.lanritro.integration.adapter.apachekafka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lanritro.integration.adapter.apachekafka.beans.PublicationMessages;
import de.lanritro.integration.adapter.core.AdapterExecutionException;
import de.lanritro.integration.adapter.core.RequiredAdapterParameterException;

import java.io.StringReader;
import java.util.List;

import javax.xml.bind.JAXB;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ApacheKafkaPublisherAdapterTest {

    private static LocalKafkaBroker broker;

    @BeforeAll
    static void startBroker() throws Exception {
        broker = LocalKafkaBroker.shared();
    }

    /**
     * The input as the host binds it: the operation's XML unmarshalled by JAXB.
     */
    static PublicationMessages messages(String messages) {
        // Wraps the fragment in a Messages root so that any number of Message elements binds to
        // one PublicationMessages; messages("") yields an empty Messages element, which the
        // adapter rejects with "Input must not be null".
        return JAXB.unmarshal(new StringReader("<Messages>" + messages + "</Messages>"), PublicationMessages.class);
    }

    /**
     * Every SSL parameter stays null, so publishing uses the chosen cluster's SSL configuration
     * from the file, if there is one.
     */
    static ApacheKafkaPublisherAdapter publisher(String clusterId, String topic, String messageDataType) {
        ApacheKafkaPublisherAdapter adapter = new ApacheKafkaPublisherAdapter();
        adapter.getConfigurationBean().setClusterId(clusterId);
        adapter.getConfigurationBean().setClientId("publisher");
        adapter.getConfigurationBean().setTopic(topic);
        adapter.getConfigurationBean().setMessageDataType(messageDataType);
        adapter.getConfigurationBean().setKeyDataType("String");
        return adapter;
    }

    @Test
    void publishesEveryMessageWithItsKeyAndHeaders() {
        // The first message contains a Body, so it binds as the header type with a key and a
        // header; the second is plain text with no key.
        publisher("local", "publish-job", "String").publishMessages(messages(
                "<Message key=\"order-1\"><Headers><Header key=\"source\" value=\"shop\"/></Headers><Body>first</Body></Message>"
                        + "<Message>second</Message>"));

        // read(topic, 2) returns the records of the topic, and the first assertion checks that
        // exactly these two arrived, in publication order.
        List<ConsumerRecord<String, String>> records = broker.read("publish-job", 2);
        assertEquals(2, records.size());
        assertEquals("order-1", records.get(0).key());
        assertEquals("first", records.get(0).value());
        assertEquals("shop", new String(records.get(0).headers().lastHeader("source").value()));
        // A message without a key attribute is sent with a null key, not an empty one.
        assertNull(records.get(1).key());
        assertEquals("second", records.get(1).value());
    }

    @Test
    void rejectsBlankParametersAndEmptyInput() {
        // A bare adapter with no parameters set shows which required ones the check lists.
        RequiredAdapterParameterException missing = assertThrows(RequiredAdapterParameterException.class,
                () -> new ApacheKafkaPublisherAdapter().publishMessages(messages("<Message>m</Message>")));
        assertTrue(missing.getMessage().startsWith("Required parameters are not informed: "), missing.getMessage());
        // endsWith fixes the order of the three missing identifiers without depending on any text
        // that comes before them.
        assertTrue(missing.getMessage().endsWith("ClusterId, ClientId, Topic"), missing.getMessage());

        AdapterExecutionException empty = assertThrows(AdapterExecutionException.class,
                () -> publisher("local", "publish-job", "String").publishMessages(messages("")));
        assertEquals("Input must not be null", empty.getMessage());
    }

    @Test
    void reportsFailuresAsTheAdaptersError() {
        AdapterExecutionException unknownCluster = assertThrows(AdapterExecutionException.class,
                () -> publisher("unknown", "publish-job", "String").publishMessages(messages("<Message>m</Message>")));
        assertEquals("Error on Kafka Publisher: unknown: Error in apachekafka-config.xml file content: "
                + "There are not registered clusters with the id 'unknown'", unknownCluster.getMessage());

        AdapterExecutionException notNumeric = assertThrows(AdapterExecutionException.class,
                () -> publisher("local", "publish-job", "Integer").publishMessages(messages("<Message>twelve</Message>")));
        // With data type Integer the message text is parsed as a number; "twelve" fails with
        // NumberFormatException's own message, prefixed with the adapter name and the cluster id.
        assertEquals("Error on Kafka Publisher: local: For input string: \"twelve\"", notNumeric.getMessage());

        // The broker refuses the send; the send's failure reaches the adapter.
        AdapterExecutionException failedSend = assertThrows(AdapterExecutionException.class,
                () -> publisher("local", "no such topic!", "String").publishMessages(messages("<Message>m</Message>")));
        // Spaces and "!" are not allowed in Kafka topic names, so the broker refuses the send;
        // only the prefix is compared because the exception's text continues after the class name.
        assertTrue(failedSend.getMessage().startsWith("Error on Kafka Publisher: local: "
                + "org.apache.kafka.common.errors.InvalidTopicException"), failedSend.getMessage());
    }
}
