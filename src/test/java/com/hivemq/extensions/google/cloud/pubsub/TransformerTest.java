/*
 * Checks custom transformers that are compiled at test time and loaded from a jar in the
 * customizations folder of the extension home. Each test first calls writeJar, then starts Bridge
 * with CONFIG, whose placeholder picks the Pub/Sub-to-MQTT transformer class. Upper shapes
 * outgoing Pub/Sub messages, and a payload it maps to a reserved topic raises a not-forwarded
 * notification. Split fans one Pub/Sub message out into several MQTT publishes, and when it
 * throws, the message is neither published nor acknowledged. Naming a class that is not in the jar
 * refuses the start.
 */
package com.hivemq.extensions.google.cloud.pubsub;

import static com.hivemq.extensions.google.cloud.pubsub.Bridge.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.protobuf.ByteString;
import com.google.pubsub.v1.PubsubMessage;
import com.hivemq.extension.sdk.api.packets.general.Qos;

import app.pubsub2.NotificationType;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPublish;

class TransformerTest {

    /**
     * Upper reads its target topic from the custom setting topic in init, sends the payload in
     * upper case with attribute from set to the MQTT topic, and uses ordering key "key". The
     * payload "bad" is routed to goog-bad instead.
     */
    private static final String TO_PUBSUB = """
            package custom;
            import com.hivemq.extension.sdk.api.packets.publish.PublishPacket;
            import com.hivemq.extensions.google.cloud.pubsub.api.builders.OutboundPubSubMessageBuilder;
            import com.hivemq.extensions.google.cloud.pubsub.api.model.OutboundPubSubMessage;
            import com.hivemq.extensions.google.cloud.pubsub.api.transformers.MqttToPubSubTransformer;
            import java.nio.charset.StandardCharsets;
            import java.util.*;
            import java.util.function.Supplier;
            public class Upper implements MqttToPubSubTransformer {
                private String topic;
                public void init(Map<String, String> settings, com.codahale.metrics.MetricRegistry metrics) { topic = settings.get("topic"); }
                public List<OutboundPubSubMessage> transform(PublishPacket publish, Supplier<OutboundPubSubMessageBuilder> builders) {
                    String text = StandardCharsets.UTF_8.decode(publish.getPayload().get()).toString();
                    return List.of(builders.get().topicName(text.equals("bad") ? "goog-bad" : topic).data(text.toUpperCase())
                            .attribute("from", publish.getTopic()).orderingKey("key").build());
                }
            }
            """;

    /**
     * Split throws on the payload "fail". Otherwise it builds one QoS 1 publish per
     * comma-separated part: "a,b" gives parts/a with payload a and parts/b with payload b.
     */
    private static final String TO_MQTT = """
            package custom;
            import com.google.pubsub.v1.PubsubMessage;
            import com.hivemq.extension.sdk.api.packets.general.Qos;
            import com.hivemq.extension.sdk.api.services.builders.publish.EnterprisePublishBuilder;
            import com.hivemq.extensions.google.cloud.pubsub.api.transformers.PubSubToMqttTransformer;
            import java.nio.ByteBuffer;
            import java.util.function.Supplier;
            public class Split implements PubSubToMqttTransformer {
                public void transform(PubsubMessage message, Supplier<EnterprisePublishBuilder> builders) {
                    if (message.getData().toStringUtf8().equals("fail")) throw new IllegalStateException("refused");
                    for (String part : message.getData().toStringUtf8().split(",")) {
                        builders.get().topic("parts/" + part).payload(ByteBuffer.wrap(part.getBytes())).qos(Qos.AT_LEAST_ONCE).build();
                    }
                }
            }
            """;

    /**
     * The %s is filled with the simple class name of the Pub/Sub-to-MQTT transformer: Split for
     * working runs and Missing for the refused start. Upper is taken from filter in/# and sends to
     * the setting's topic, shouted.
     */
    private static final String CONFIG = """
            <mqtt-to-pubsub-transformers><mqtt-to-pubsub-transformer>
                <id>upper</id><pubsub-connection>c</pubsub-connection><transformer>custom.Upper</transformer>
                <mqtt-topic-filters><mqtt-topic-filter>in/#</mqtt-topic-filter></mqtt-topic-filters>
                <custom-settings><custom-setting><name>topic</name><value>shouted</value></custom-setting></custom-settings>
            </mqtt-to-pubsub-transformer></mqtt-to-pubsub-transformers>
            <pubsub-to-mqtt-transformers><pubsub-to-mqtt-transformer>
                <id>split</id><pubsub-connection>c</pubsub-connection><transformer>custom.%s</transformer>
                <pubsub-subscriptions><pubsub-subscription><name>lists-sub</name></pubsub-subscription></pubsub-subscriptions>
            </pubsub-to-mqtt-transformer></pubsub-to-mqtt-transformers>
            """;

    @Test
    void mqtt_to_pubsub_transformer_builds_the_messages_that_are_sent(@TempDir final Path home, @TempDir final Path build) throws Exception {
        writeJar(home, build);
        // The topics shouted and lists exist, and the subscription lists-sub reads lists, which
        // matches the subscription in CONFIG.
        try (Bridge bridge = new Bridge(home, "shouted", "lists", "lists-sub=lists")) {
            assertNull(bridge.start(CONFIG.formatted("Split")));

            bridge.broker.consumers.deliver(publish("in/a", "hello")).get(0).done.get();
            await(() -> bridge.pubSub.received.size() == 1);
            final PubsubMessage message = bridge.pubSub.received.get(0);
            assertEquals("HELLO", message.getData().toStringUtf8());
            assertEquals(Map.of("from", "in/a"), message.getAttributesMap());
            assertEquals("key", message.getOrderingKey());

            // "bad" makes Upper target goog-bad, so the message is not forwarded. One
            // MESSAGE_NOT_FORWARDED notification is added and the received count stays at 1.
            bridge.broker.consumers.deliver(publish("in/a", "bad")).get(0).done.get();
            assertEquals(List.of(NotificationType.MESSAGE_NOT_FORWARDED), bridge.broker.notifications.added);
            assertEquals(1, bridge.pubSub.received.size());
        }
    }

    @Test
    void pubsub_to_mqtt_transformer_publishes_what_it_built_then_acknowledges(@TempDir final Path home, @TempDir final Path build) throws Exception {
        writeJar(home, build);
        try (Bridge bridge = new Bridge(home, "shouted", "lists", "lists-sub=lists")) {
            assertNull(bridge.start(CONFIG.formatted("Split")));

            // Split throws for "fail", so after a second nothing is published to MQTT and nothing
            // is acknowledged.
            bridge.pubSub.publish("lists", List.of(data("fail")));
            Thread.sleep(1000);
            assertTrue(bridge.pubSub.acknowledged.isEmpty());
            assertTrue(bridge.broker.publishes.published.isEmpty());

            bridge.pubSub.publish("lists", List.of(data("a,b")));
            // The "a,b" message is the second one published to lists, and the wait looks for "2"
            // among the acknowledgements before checking the two publishes in part order.
            await(() -> bridge.pubSub.acknowledged.contains("2"));
            assertEquals(List.of("parts/a", "parts/b"),
                    bridge.broker.publishes.published.stream().map(StandInPublish::getTopic).toList());
        }
    }

    @Test
    void missing_transformer_class_refuses_the_start(@TempDir final Path home, @TempDir final Path build) throws Exception {
        writeJar(home, build);
        try (Bridge bridge = new Bridge(home)) {
            final String reason = bridge.start(CONFIG.formatted("Missing"));
            // The refusal names the fully qualified class that could not be found in the loaded
            // jars.
            assertTrue(reason.contains("The transformer class 'custom.Missing' was not found"), reason);
        }
    }

    /**
     * Compiles both sources with the JDK's system compiler against the test class path, so the
     * extension API types resolve; a result of 0 means both compiled. The classes of package
     * custom are then packed into customizations/custom.jar under the home folder. The system
     * compiler is only available when the tests run on a JDK.
     */
    private static void writeJar(final Path home, final Path build) throws Exception {
        Files.writeString(build.resolve("Upper.java"), TO_PUBSUB);
        Files.writeString(build.resolve("Split.java"), TO_MQTT);
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", build.toString(),
                "-cp", System.getProperty("java.class.path"),
                build.resolve("Upper.java").toString(), build.resolve("Split.java").toString()));
        Files.createDirectories(home.resolve("customizations"));
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(home.resolve("customizations/custom.jar")));
             Stream<Path> classes = Files.list(build.resolve("custom"))) {
            // Entries are prefixed with custom/ so their paths match the package and the classes
            // can be loaded by name.
            for (final Path file : classes.toList()) {
                jar.putNextEntry(new JarEntry("custom/" + file.getFileName()));
                jar.write(Files.readAllBytes(file));
            }
        }
    }

    private static StandInPublish publish(final String topic, final String payload) {
        return new StandInPublish(topic, Qos.AT_LEAST_ONCE, payload.getBytes(StandardCharsets.UTF_8));
    }

    private static PubsubMessage data(final String data) {
        return PubsubMessage.newBuilder().setData(ByteString.copyFromUtf8(data)).build();
    }
}
