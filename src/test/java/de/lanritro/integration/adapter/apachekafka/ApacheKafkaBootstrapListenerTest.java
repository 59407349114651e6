package de.lanritro.integration.adapter.apachekafka;

import static de.lanritro.integration.adapter.apachekafka.ApacheKafkaPublisherAdapterTest.messages;
import static de.lanritro.integration.adapter.apachekafka.ApacheKafkaPublisherAdapterTest.publisher;
import static de.lanritro.integration.adapter.apachekafka.ApacheKafkaSubscriberAdapterTest.assertDelivered;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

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
    void stopFreesTheClustersAndANewStartServesThemAgain() throws Exception {
        ApacheKafkaBootstrapListener.INSTANCE.stop();
        try {
            assertEquals("Error on Kafka Publisher: local: Error in apachekafka-config.xml file content: "
                    + "There are not registered clusters with the id 'local'", assertThrows(AdapterExecutionException.class,
                    () -> publisher("local", "restart-topic", "String").publishMessages(messages("<Message>m</Message>"))).getMessage());
        } finally {
            ApacheKafkaBootstrapListener.INSTANCE.start(broker.configFile);
        }

        assertDelivered("subscriber", "restart-topic", "String", "after restart",
                "<Topic>restart-topic</Topic><Offset>0</Offset><Headers/><Content>after restart</Content>");
    }

    @Test
    void rejectsADuplicateClusterId() throws Exception {
        Path config = Files.writeString(broker.directory.resolve("duplicate-config.xml"), "<ApacheKafkaConfiguration>"
                + ("<Cluster id=\"twice\" bootstrapServers=\"127.0.0.1:" + broker.port + "\">"
                + "<Client id=\"publisher\" groupId=\"publishers\" autoCommitIntervalMS=\"100\"/></Cluster>").repeat(2)
                + "</ApacheKafkaConfiguration>");
        assertEquals("Duplicate cluster id found: twice", assertThrows(IllegalArgumentException.class,
                () -> ApacheKafkaBootstrapListener.INSTANCE.start(config.toString())).getMessage());
    }
}
