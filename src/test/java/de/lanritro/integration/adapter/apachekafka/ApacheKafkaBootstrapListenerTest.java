/*
 * Tests the singleton listener's lifecycle against the shared local broker: stop ends an active
 * subscription and unregisters every cluster, start with the broker's config file brings them
 * back, and a file that repeats a cluster id is refused. It uses the subscriber test's helpers and
 * its captured process output, capturing before all tests and restoring the console afterwards.
 */
package de.lanritro.integration.adapter.apachekafka;

import static de.lanritro.integration.adapter.apachekafka.ApacheKafkaPublisherAdapterTest.messages;
import static de.lanritro.integration.adapter.apachekafka.ApacheKafkaPublisherAdapterTest.publisher;
import static de.lanritro.integration.adapter.apachekafka.ApacheKafkaSubscriberAdapterTest.assertDelivered;
import static de.lanritro.integration.adapter.apachekafka.ApacheKafkaSubscriberAdapterTest.eventually;
import static de.lanritro.integration.adapter.apachekafka.ApacheKafkaSubscriberAdapterTest.processOutput;
import static de.lanritro.integration.adapter.apachekafka.ApacheKafkaSubscriberAdapterTest.subscriber;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lanritro.integration.adapter.apachekafka.listener.ApacheKafkaBootstrapListener;
import de.lanritro.integration.adapter.core.AdapterExecutionException;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ApacheKafkaBootstrapListenerTest {

    private static LocalKafkaBroker broker;

    @BeforeAll
    static void startBroker() throws Exception {
        broker = LocalKafkaBroker.shared();
        ApacheKafkaSubscriberAdapterTest.captureProcessOutput();
    }

    @AfterAll
    static void restoreConsole() {
        ApacheKafkaSubscriberAdapterTest.restoreConsole();
    }

    @Test
    void stopEndsSubscriptionsFreesTheClustersAndANewStartServesThemAgain() throws Exception {
        publisher("local", "stop-topic", "String").publishMessages(messages("<Message>before stop</Message>"));
        // This subscription is deliberately left open, so the test can show that stop ends it.
        subscriber("other-subscriber", "stop-topic", "String").subscribeToTopic();
        assertTrue(eventually(() -> processOutput().contains("<Content>before stop</Content>")), processOutput());
        // From this point the clusters are unregistered; other test classes share the singleton,
        // so the restart below sits in finally to keep a failed assertion from leaving it stopped.
        ApacheKafkaBootstrapListener.INSTANCE.stop();
        try {
            assertEquals("Error on Kafka Publisher: local: Error in apachekafka-config.xml file content: "
                    + "There are not registered clusters with the id 'local'", assertThrows(AdapterExecutionException.class,
                    () -> publisher("local", "restart-topic", "String").publishMessages(messages("<Message>m</Message>"))).getMessage());
        } finally {
            ApacheKafkaBootstrapListener.INSTANCE.start(broker.configFile);
        }
        // The subscription from before the stop ended with it.
        publisher("local", "stop-topic", "String").publishMessages(messages("<Message>after stop</Message>"));
        // The absence of output cannot be polled for, so a fixed 2000 ms wait gives any consumer
        // that survived the stop time to print.
        Thread.sleep(2000);
        assertFalse(processOutput().contains("after stop"));

        // restart-topic received nothing before, because the publish after stop failed at the
        // cluster lookup, so offset 0 here proves that the re-registered cluster serves new
        // publishes and subscriptions.
        assertDelivered("subscriber", "restart-topic", "String", "after restart",
                "<Topic>restart-topic</Topic><Offset>0</Offset><Headers/><Content>after restart</Content>");
    }

    @Test
    void rejectsADuplicateClusterId() throws Exception {
        // repeat(2) writes the same Cluster element twice, so both clusters carry the id "twice".
        Path config = Files.writeString(broker.directory.resolve("duplicate-config.xml"), "<ApacheKafkaConfiguration>"
                + ("<Cluster id=\"twice\" bootstrapServers=\"127.0.0.1:" + broker.port + "\">"
                + "<Client id=\"publisher\" groupId=\"publishers\" autoCommitIntervalMS=\"100\"/></Cluster>").repeat(2)
                + "</ApacheKafkaConfiguration>");
        // Only the exception from start is checked here; since the broker's clusters were
        // registered before, connectionsConfig keeps the previous value when start throws.
        assertEquals("Duplicate cluster id found: twice", assertThrows(IllegalArgumentException.class,
                () -> ApacheKafkaBootstrapListener.INSTANCE.start(config.toString())).getMessage());
    }
}
