/*
 * Starts a single-node Kafka broker as a child JVM on loopback and writes the adapter
 * configuration that points at it, for tests and for manual runs. The constructor picks free
 * ports, makes the PKCS12 stores with keytool, writes server.properties, formats the storage and
 * starts kafka.Kafka. It then waits until the PLAINTEXT port accepts connections, sets the JVM
 * trust store and writes the config XML. shared() builds one instance per JVM and starts the
 * bootstrap listener on its config file, and read() consumes from that broker. All child process
 * output is appended to broker.log in the run directory.
 */
package de.lanritro.integration.adapter.apachekafka;

import de.lanritro.integration.adapter.apachekafka.listener.ApacheKafkaBootstrapListener;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.serialization.StringDeserializer;

/**
 * A real single-node Kafka broker (KRaft, kafka_2.13 from Maven Central) in a JVM of its own, on
 * loopback only: PLAINTEXT, SSL and SASL_SSL (PLAIN, user alice) listeners, with a key store and a
 * trust store made by keytool at start. The tests share one for the whole run, with the bootstrap
 * listener started on a config file that points at it; main runs one on localhost:9092.
 */
public final class LocalKafkaBroker {

    /**
     * Protects both stores and the key; keytool gets it as -storepass on every call, and
     * server.properties and the trust store property reuse it.
     */
    static final String STORE_PASSWORD = "test-store-secret";

    /**
     * Set once, under the lock of shared(); main builds its own instance and leaves this null.
     */
    private static LocalKafkaBroker shared;

    /**
     * The PLAINTEXT listener port, used by the readiness check and by read().
     */
    final int port;
    final int sslPort;
    final int saslSslPort;
    final Path directory;
    final String configFile;
    private final Process process;

    /**
     * The steps depend on their order: keytool runs in the directory, the key pair must exist
     * before its certificate is exported, and the broker needs the key store and formatted storage
     * before it starts.
     */
    private LocalKafkaBroker(int port, Path directory) throws Exception {
        this.port = port;
        this.sslPort = freePort();
        this.saslSslPort = freePort();
        this.directory = directory;
        int controllerPort = freePort();
        keytool("-genkeypair", "-alias", "broker", "-keyalg", "RSA", "-validity", "30", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-keystore", "keystore.p12", "-keypass", STORE_PASSWORD);
        keytool("-exportcert", "-alias", "broker", "-keystore", "keystore.p12", "-file", "broker.crt");
        // keytool creates truststore.p12 on this call, holding only the broker certificate.
        keytool("-importcert", "-noprompt", "-alias", "broker", "-file", "broker.crt", "-keystore", "truststore.p12");
        // One node acts as both broker and its own single controller voter, so every replication
        // factor and min ISR is 1; a zero rebalance delay lets consumer groups join at once.
        Path serverProperties = Files.write(directory.resolve("server.properties"), List.of(
                "process.roles=broker,controller",
                "node.id=1",
                "controller.quorum.voters=1@127.0.0.1:" + controllerPort,
                "listeners=PLAINTEXT://127.0.0.1:" + port + ",SSL://127.0.0.1:" + sslPort
                        + ",SASL_SSL://127.0.0.1:" + saslSslPort + ",CONTROLLER://127.0.0.1:" + controllerPort,
                "listener.security.protocol.map=PLAINTEXT:PLAINTEXT,SSL:SSL,SASL_SSL:SASL_SSL,CONTROLLER:PLAINTEXT",
                "controller.listener.names=CONTROLLER",
                "inter.broker.listener.name=PLAINTEXT",
                "log.dirs=" + directory.resolve("logs"),
                "offsets.topic.replication.factor=1",
                "transaction.state.log.replication.factor=1",
                "transaction.state.log.min.isr=1",
                "group.initial.rebalance.delay.ms=0",
                "ssl.keystore.location=" + store("keystore.p12"),
                "ssl.keystore.password=" + STORE_PASSWORD,
                "ssl.key.password=" + STORE_PASSWORD,
                "sasl.enabled.mechanisms=PLAIN",
                "listener.name.sasl_ssl.plain.sasl.jaas.config=org.apache.kafka.common.security.plain.PlainLoginModule"
                        + " required user_alice=\"alice-secret\";"));
        // KRaft log dirs must be formatted with a cluster id before the broker starts; each run
        // uses a fresh random one, and run() throws if the tool exits non-zero.
        run(java("kafka.tools.StorageTool", "format", "-t", Uuid.randomUuid().toString(), "-c", serverProperties.toString()));
        process = java("kafka.Kafka", serverProperties.toString()).start();
        // The broker is destroyed when this JVM exits, including on Ctrl-C in main.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Tries to connect every 200 ms for up to 60 s; the first accepted connection ends the
        // loop, while a dead process or a passed deadline throws and names broker.log.
        for (long deadline = System.currentTimeMillis() + 60000; ; Thread.sleep(200)) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception e) {
                if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                    throw new IllegalStateException("Kafka broker did not start, see " + directory.resolve("broker.log"), e);
                }
            }
        }
        // SASL_SSL clients take no trust store of their own: the JVM's default one trusts the broker.
        System.setProperty("javax.net.ssl.trustStore", store("truststore.p12"));
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        // Three clusters point at the three listeners; only "sasl" gets credentials, matching the
        // user_alice entry of the JAAS line above.
        configFile = Files.writeString(directory.resolve("apachekafka-config.xml"), "<ApacheKafkaConfiguration"
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                + cluster("local", port, "") + cluster("ssl", sslPort, "")
                + cluster("sasl", saslSslPort, "<SslConfiguration xsi:type=\"UserPasswordSslConfiguration\""
                        + " username=\"alice\" password=\"alice-secret\"/>")
                + "</ApacheKafkaConfiguration>").toString();
    }

    /**
     * The broker of this test run, started with the bootstrap listener on first use.
     */
    static synchronized LocalKafkaBroker shared() throws Exception {
        // Later calls return the same broker; the synchronized method keeps parallel tests from
        // starting two.
        if (shared == null) {
            shared = new LocalKafkaBroker(freePort(), runDirectory());
            ApacheKafkaBootstrapListener.INSTANCE.start(shared.configFile);
        }
        return shared;
    }

    public static void main(String[] args) throws Exception {
        // Uses the fixed port 9092 instead of a free one, so the shipped config's bootstrap
        // address reaches it.
        LocalKafkaBroker broker = new LocalKafkaBroker(9092, runDirectory());
        // Subscribe takes the partitions that a topic has when it starts, so the topic of the shipped
        // apachekafka-config.xml exists from the start, as topics do on a real cluster.
        try (Admin admin = Admin.create(Map.of("bootstrap.servers", "127.0.0.1:9092"))) {
            // all().get() blocks until the topic exists and throws if creation fails.
            admin.createTopics(List.of(new NewTopic("example-topic", 1, (short) 1))).all().get();
        }
        System.out.println("Kafka broker on localhost:9092, log in " + broker.directory.resolve("broker.log") + "; Ctrl-C stops it");
        // Blocks until the broker process ends; Ctrl-C ends it through the shutdown hook.
        broker.process.waitFor();
    }

    private static Path runDirectory() throws Exception {
        // The path is made absolute so the log and store paths written into server.properties work
        // from the broker's directory; each run gets a new "run" subdirectory, so storage from
        // earlier runs is never reused.
        Path directory = Files.createDirectories(Paths.get("target", "local-kafka-broker")).toAbsolutePath();
        return Files.createTempDirectory(directory, "run");
    }

    String store(String name) {
        return directory.resolve(name).toString();
    }

    /**
     * Reads the whole topic from the start through the PLAINTEXT listener, until count records came.
     */
    List<ConsumerRecord<String, String>> read(String topic, int count) {
        Properties properties = new Properties();
        properties.put("bootstrap.servers", "127.0.0.1:" + port);
        List<ConsumerRecord<String, String>> records = new ArrayList<>();
        // No group.id is set, so nothing is committed; partitions are assigned directly instead of
        // subscribed.
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(properties, new StringDeserializer(), new StringDeserializer())) {
            // Assigns every partition the topic reports and seeks each to its start, so records
            // written before this call are read too.
            consumer.assign(consumer.partitionsFor(topic).stream()
                    .map(partition -> new TopicPartition(topic, partition.partition())).collect(Collectors.toList()));
            consumer.seekToBeginning(consumer.assignment());
            // Stops at count records or after 30 s; a poll adds all it got, so count 3 with polls
            // of 2 and 2 returns 4 records, and a timeout returns fewer.
            for (long deadline = System.currentTimeMillis() + 30000; records.size() < count && System.currentTimeMillis() < deadline; ) {
                consumer.poll(Duration.ofMillis(500)).forEach(records::add);
            }
        }
        return records;
    }

    private static String cluster(String id, int port, String sslConfiguration) {
        // Every cluster gets the same four clients; "misconfigured" carries a non-numeric
        // autoCommitIntervalMS.
        return "<Cluster id=\"" + id + "\" bootstrapServers=\"127.0.0.1:" + port + "\">"
                + "<Client id=\"publisher\" groupId=\"publishers\" autoCommitIntervalMS=\"100\"/>"
                + "<Client id=\"subscriber\" groupId=\"subscribers\" autoCommitIntervalMS=\"100\"/>"
                + "<Client id=\"other-subscriber\" groupId=\"others\" autoCommitIntervalMS=\"100\"/>"
                + "<Client id=\"misconfigured\" groupId=\"misconfigured\" autoCommitIntervalMS=\"often\"/>"
                + sslConfiguration + "</Cluster>";
    }

    private void keytool(String... arguments) throws Exception {
        // Uses the keytool of the running JDK; store type and password are appended to every call.
        List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString()));
        command.addAll(List.of(arguments));
        command.addAll(List.of("-storetype", "PKCS12", "-storepass", STORE_PASSWORD));
        run(logged(command));
    }

    private ProcessBuilder java(String mainClass, String... arguments) {
        // The child JVM reuses this JVM's class path, which is where the Kafka classes come from,
        // with a 512 MB heap.
        List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Xmx512m", "-cp", System.getProperty("java.class.path"), mainClass));
        command.addAll(List.of(arguments));
        return logged(command);
    }

    /**
     * Runs in the broker's directory, with all output going to its broker.log.
     */
    private ProcessBuilder logged(List<String> command) {
        // appendTo keeps the output of keytool, the storage format and the broker in one log, in
        // order.
        return new ProcessBuilder(command).directory(directory.toFile()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(directory.resolve("broker.log").toFile()));
    }

    private void run(ProcessBuilder command) throws Exception {
        // Waits for the process to exit; a non-zero code throws with the full command.
        if (command.start().waitFor() != 0) {
            throw new IllegalStateException(command.command() + " failed, see " + directory.resolve("broker.log"));
        }
    }

    private static int freePort() throws Exception {
        // Port 0 lets the system pick a free loopback port; the socket is closed on return, so the
        // broker can bind that port.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }
}
