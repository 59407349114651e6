/*
 * Tests the subscriber adapter on the shared broker by reading what subscribed processes print to
 * standard output, which is redirected into one buffer for this class and for the listener test.
 * Helpers build a subscriber on cluster "local" starting at position 0, poll the captured output
 * for up to 30 seconds, and publish, subscribe, wait and unsubscribe in one call. The tests cover
 * delivery with keys and headers, committed offsets, refusal of a client in use, unsubscribe,
 * base64 payloads, a record from a plain Kafka producer, a consumer that cannot be created, and a
 * blank process.
 */
package de.lanritro.integration.adapter.apachekafka;

import static de.lanritro.integration.adapter.apachekafka.ApacheKafkaPublisherAdapterTest.messages;
import static de.lanritro.integration.adapter.apachekafka.ApacheKafkaPublisherAdapterTest.publisher;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lanritro.integration.adapter.apachekafka.beans.Offset;
import de.lanritro.integration.adapter.core.AdapterExecutionException;
import de.lanritro.integration.adapter.core.RequiredAdapterParameterException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.header.internals.RecordHeader;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ApacheKafkaSubscriberAdapterTest {

    /**
     * Shared by every test and never cleared, so each assertion looks for text unique to its topic
     * and offset instead of comparing the whole output.
     */
    private static final ByteArrayOutputStream PROCESS_OUTPUT = new ByteArrayOutputStream();
    private static final PrintStream CONSOLE = System.out;

    /**
     * The process stand-in prints what it receives to standard output, which is read here.
     */
    @BeforeAll
    static void captureProcessOutput() throws Exception {
        // Starts or reuses the shared broker before redirecting; with autoflush true, each println
        // reaches the buffer at once, so polling sees it.
        LocalKafkaBroker.shared();
        System.setOut(new PrintStream(PROCESS_OUTPUT, true));
    }

    @AfterAll
    static void restoreConsole() {
        System.setOut(CONSOLE);
    }

    static ApacheKafkaSubscriberAdapter subscriber(String clientId, String topic, String messageDataType) {
        ApacheKafkaSubscriberAdapter adapter = new ApacheKafkaSubscriberAdapter();
        adapter.getConfigurationBean().setClusterId("local");
        adapter.getConfigurationBean().setClientId(clientId);
        adapter.getConfigurationBean().setTopic(topic);
        adapter.getConfigurationBean().setProcess("process://" + topic);
        // Position 0 makes the subscriber read from the start, so records published before it
        // subscribed are delivered too.
        adapter.getConfigurationBean().setConsumerPosition(0);
        adapter.getConfigurationBean().setMessageDataType(messageDataType);
        adapter.getConfigurationBean().setKeyDataType("String");
        return adapter;
    }

    /**
     * What the processes received, with the whitespace between XML tags left out.
     */
    static String processOutput() {
        // Collapses whitespace between tags, so indented output such as "<Message>" followed by a
        // newline and "<ClusterId>" compares as "<Message><ClusterId>".
        return PROCESS_OUTPUT.toString().replaceAll(">\\s+<", "><");
    }

    static boolean eventually(BooleanSupplier condition) throws InterruptedException {
        // Checks the condition before each 100 ms sleep until 30000 ms have passed, so a condition
        // that is already true returns at once, without waiting.
        for (long deadline = System.currentTimeMillis() + 30000; System.currentTimeMillis() < deadline; Thread.sleep(100)) {
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Publishes one message, subscribes from position 0 and waits until a process received the
     * expected XML.
     */
    static void assertDelivered(String clientId, String topic, String dataType, String message, String expected) throws Exception {
        publisher("local", topic, dataType).publishMessages(messages("<Message>" + message + "</Message>"));
        assertReceived(subscriber(clientId, topic, dataType), expected);
    }

    /**
     * Subscribes and waits until a process received the expected XML, then unsubscribes.
     */
    static void assertReceived(ApacheKafkaSubscriberAdapter subscriber, String expected) throws Exception {
        subscriber.subscribeToTopic();
        try {
            assertTrue(eventually(() -> processOutput().contains(expected)), processOutput());
        } finally {
            // Unsubscribes even when the wait fails, so the client id is free again for later
            // tests.
            subscriber.unSubscribeClient();
        }
    }

    @Test
    void deliversRecordsCommitsOffsetsAndStopsOnUnsubscribe() throws Exception {
        // Partitions are assigned at subscribe time, so the topic is made by publishing first;
        // position 0 then delivers what was published before.
        publisher("local", "subscribe-job", "String").publishMessages(messages(
                "<Message key=\"k1\"><Headers><Header key=\"h\" value=\"v\"/></Headers><Body>first</Body></Message>"
                        + "<Message key=\"k2\">second café</Message>"));
        ApacheKafkaSubscriberAdapter subscriber = subscriber("subscriber", "subscribe-job", "String");
        subscriber.subscribeToTopic();
        // A second subscribe on the same client while it is still subscribed is refused with the
        // in-use error, and the first subscription keeps running.
        assertEquals("Error on Kafka Subscriber: local: The client subscriber is in use. Please, use another client.",
                assertThrows(AdapterExecutionException.class, subscriber::subscribeToTopic).getMessage());

        // The first record arrives at offset 0 with its header and key; the second arrives at
        // offset 1 with no headers, and its "é" survives the round trip.
        assertTrue(eventually(() -> processOutput().contains("Process process://subscribe-job received:"
                + System.lineSeparator() + "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><Message>"
                + "<ClusterId>local</ClusterId><Topic>subscribe-job</Topic><Offset>0</Offset>"
                + "<Headers><Header key=\"h\" value=\"v\"/></Headers><Content key=\"k1\">first</Content></Message>")
                && processOutput().contains("<Offset>1</Offset><Headers/><Content key=\"k2\">second café</Content>")), processOutput());
        // Once both records are delivered, the reported offset for the single partition 0 is 2,
        // one past the last delivered offset; it is polled because it only shows up after a
        // commit.
        assertTrue(eventually(() -> {
            List<Offset> offsets = subscriber.getLastOffset().getOffsetsList();
            return offsets.size() == 1 && offsets.get(0).getPartitionId() == 0 && offsets.get(0).getValue() == 2;
        }));

        subscriber.unSubscribeClient();
        publisher("local", "subscribe-job", "String").publishMessages(messages("<Message>third</Message>"));
        Thread.sleep(2000);
        // After unsubscribing, "third" is published and must not be printed within the fixed 2000
        // ms wait.
        assertFalse(processOutput().contains("third"));
        // The client is free again, and from position 0 it now receives the record it missed.
        subscriber.subscribeToTopic();
        // Subscribing again from position 0 may print the first two records again, but they are
        // already in the buffer, so only the new record at offset 2 is checked.
        assertTrue(eventually(() -> processOutput().contains("<Offset>2</Offset><Headers/><Content>third</Content>")));
        subscriber.unSubscribeClient();
    }

    @Test
    void deliversByteArrayPayloadsAsBase64() throws Exception {
        // With ByteArray, the payload comes back as the same text, with encoding="base64" on
        // Content and no key attribute.
        assertDelivered("other-subscriber", "bytes-topic", "ByteArray", "AQID",
                "<Topic>bytes-topic</Topic><Offset>0</Offset><Headers/><Content encoding=\"base64\">AQID</Content>");
    }

    /**
     * Another producer's record, without key and with a header without value, read with a numeric
     * key type.
     */
    @Test
    void deliversARecordWithoutKeyAndWithAHeaderWithoutValue() throws Exception {
        try (KafkaProducer<String, String> producer = new KafkaProducer<>(Map.of("bootstrap.servers", "127.0.0.1:"
                + LocalKafkaBroker.shared().port), new StringSerializer(), new StringSerializer())) {
            // Partition, key and header value are all null; the record is written with a plain
            // producer, and get waits until the broker has stored it.
            producer.send(new ProducerRecord<String, String>("foreign-topic", null, null, "plain", List.of(new RecordHeader("h", null)))).get();
        }
        ApacheKafkaSubscriberAdapter subscriber = subscriber("other-subscriber", "foreign-topic", "String");
        // An Integer key type with a null key yields a Content without a key attribute, not a
        // parse error, and the header without a value is printed with its key only.
        subscriber.getConfigurationBean().setKeyDataType("Integer");
        assertReceived(subscriber, "<Topic>foreign-topic</Topic><Offset>0</Offset>"
                + "<Headers><Header key=\"h\"/></Headers><Content>plain</Content>");
    }

    /**
     * A client whose consumer cannot be made (its autoCommitIntervalMS is not a number) is reported
     * each time, not left in use.
     */
    @Test
    void reportsAConsumerThatCannotBeMadeAndLeavesTheClientFree() {
        ApacheKafkaSubscriberAdapter subscriber = subscriber("misconfigured", "subscribe-job", "String");
        // Two attempts, because a client left marked in use would make the second attempt fail
        // with the in-use error instead of this one.
        for (int attempt = 0; attempt < 2; attempt++) {
            // "often" is the autoCommitIntervalMS of the "misconfigured" client in the broker's
            // config file, and Kafka rejects it when the consumer is created.
            assertEquals("Error on Kafka Subscriber: local: Invalid value often for configuration auto.commit.interval.ms: "
                    + "Not a number of type INT", assertThrows(AdapterExecutionException.class, subscriber::subscribeToTopic).getMessage());
        }
    }

    @Test
    void rejectsABlankProcess() {
        ApacheKafkaSubscriberAdapter subscriber = subscriber("other-subscriber", "bytes-topic", "String");
        // An empty process URL counts as missing, just like an unset one.
        subscriber.getConfigurationBean().setProcess("");
        String error = assertThrows(RequiredAdapterParameterException.class, subscriber::subscribeToTopic).getMessage();
        // The error must both start with the fixed prefix and end with " Process", so Process is
        // the last parameter named.
        assertTrue(error.startsWith("Required parameters are not informed: ") && error.endsWith(" Process"), error);
    }
}
