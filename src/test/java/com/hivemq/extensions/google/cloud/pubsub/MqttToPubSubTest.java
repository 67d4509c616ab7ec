/*
 * Checks the MQTT-to-Pub/Sub direction end to end through Bridge: matching publishes reach every
 * configured topic with the right payload, attributes and ordering key. It also covers the
 * handling of failed sends. A QoS 0 message is dropped and counted, a QoS 1 message is retried
 * until its topic appears, an oversized payload raises a notification, and a stop cancels a
 * message that is waiting for its next try. One test drives PubSubSender directly to check which
 * topics count as completed after a partly failed send. Counters are read by the names that
 * counter builds.
 */
package com.hivemq.extensions.google.cloud.pubsub;

import static com.hivemq.extensions.google.cloud.pubsub.Bridge.await;
import static com.hivemq.extensions.google.cloud.pubsub.Bridge.mqttToPubSub;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.codahale.metrics.MetricRegistry;
import com.google.api.core.ApiFuture;
import com.google.api.core.ApiFutures;
import com.google.pubsub.v1.PubsubMessage;
import com.hivemq.extension.sdk.api.packets.general.Qos;

import app.pubsub2.NotificationType;
import app.pubsub2.PubSubSender;
import hps.logging.ErrorLogThrottle;
import hps.mapping.QueuedMessage;
import hps.metrics.ExtensionMetrics;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.PubSubStandIn;
import standin.StandInBroker;
import standin.StandInPublish;

class MqttToPubSubTest {

    /**
     * Three topics, one for each ordering-key mode: no key, the MQTT topic as the key, and the
     * fixed key key-1.
     */
    private static final String TOPICS = """
            <pubsub-topic><name>plain</name><ordering-key><none/></ordering-key></pubsub-topic>
            <pubsub-topic><name>by-topic</name><ordering-key><mqtt-topic/></ordering-key></pubsub-topic>
            <pubsub-topic><name>fixed</name><ordering-key><fixed-key><value>key-1</value></fixed-key></ordering-key></pubsub-topic>
            """;

    @Test
    void matching_publish_reaches_each_topic_with_payload_attributes_and_ordering_key(@TempDir final Path home) throws Exception {
        try (Bridge bridge = new Bridge(home, "plain", "by-topic", "fixed")) {
            // The filter sensors/+/temp matches sensors/s1/temp but not sensors/s1/humidity. The
            // second attribute has no value and must arrive as an empty string.
            assertNull(bridge.start(mqttToPubSub("m", "sensors/+/temp", TOPICS,
                    "<pubsub-attribute><key>source</key><value>mqtt</value></pubsub-attribute><pubsub-attribute><key>empty</key></pubsub-attribute>")));

            final List<StandInBroker.Output> outputs = bridge.broker.consumers.deliver(publish("sensors/s1/temp", Qos.AT_LEAST_ONCE));
            assertEquals(0, bridge.broker.consumers.deliver(publish("sensors/s1/humidity", Qos.AT_LEAST_ONCE)).size());

            // One matching publish yields three Pub/Sub messages, one per topic. Waiting on the
            // first output's done future then confirms the publish was completed toward the
            // broker.
            await(() -> bridge.pubSub.received.size() == 3);
            outputs.get(0).done.get();
            // The expected ordering keys: an empty string for the none mode, the MQTT topic for
            // the mqtt-topic mode, and key-1 for the fixed mode. Three distinct keys show that
            // each topic applied its own mode.
            final Map<String, String> orderingKeys = Map.of("", "plain", "sensors/s1/temp", "by-topic", "key-1", "fixed");
            for (final PubsubMessage message : bridge.pubSub.received) {
                assertEquals("21.5", message.getData().toStringUtf8());
                assertEquals(Map.of("source", "mqtt", "empty", ""), message.getAttributesMap());
                assertTrue(orderingKeys.containsKey(message.getOrderingKey()));
            }
            assertEquals(3, bridge.pubSub.received.stream().map(PubsubMessage::getOrderingKey).distinct().count());
            assertEquals(0, bridge.broker.metrics.counter(counter("messages.dropped")).getCount());
        }
    }

    @Test
    void qos1_is_retried_until_the_topic_exists_and_qos0_is_dropped(@TempDir final Path home) throws Exception {
        // No topics are passed to Bridge, so 'late' does not exist at first and every send fails.
        try (Bridge bridge = new Bridge(home)) {
            assertNull(bridge.start(mqttToPubSub("m", "a/#", "<pubsub-topic><name>late</name></pubsub-topic>", "")));

            // A QoS 0 publish to the missing topic is not retried; its output completes and
            // messages.dropped counts 1.
            final StandInBroker.Output dropped = bridge.broker.consumers.deliver(publish("a/0", Qos.AT_MOST_ONCE)).get(0);
            dropped.done.get();
            assertEquals(1, bridge.broker.metrics.counter(counter("messages.dropped")).getCount());

            // A QoS 1 publish keeps retrying: at least two retries are counted while its done
            // future is still open.
            final StandInBroker.Output retried = bridge.broker.consumers.deliver(publish("a/1", Qos.AT_LEAST_ONCE)).get(0);
            await(() -> bridge.broker.metrics.counter(counter("send.retries")).getCount() >= 2);
            assertTrue(!retried.done.isDone());

            // Replaces the Pub/Sub side on the same port, now with 'late' present, so the next
            // retry succeeds and done completes with exactly one received message.
            final int port = bridge.pubSub.getPort();
            bridge.pubSub.stop();
            bridge.pubSub = new PubSubStandIn(port, List.of("late"));
            retried.done.get();
            assertEquals(1, bridge.pubSub.received.size());
            assertEquals("21.5", bridge.pubSub.received.get(0).getData().toStringUtf8());
        }
    }

    @Test
    void oversized_message_is_dropped_with_a_notification(@TempDir final Path home) throws Exception {
        try (Bridge bridge = new Bridge(home, "big")) {
            assertNull(bridge.start(mqttToPubSub("m", "a", "<pubsub-topic><name>big</name></pubsub-topic>", "")));

            // A payload of 10,000,001 bytes is refused: it is dropped, counted and reported, and
            // nothing reaches Pub/Sub.
            bridge.broker.consumers.deliver(new StandInPublish("a", Qos.AT_LEAST_ONCE, new byte[10_000_001])).get(0).done.get();

            assertEquals(List.of(NotificationType.REQUEST_SIZE_EXCEEDED), bridge.broker.notifications.added);
            assertEquals(1, bridge.broker.metrics.counter(counter("messages.dropped")).getCount());
            assertTrue(bridge.pubSub.received.isEmpty());
        }
    }

    @Test
    void stop_cancels_a_message_waiting_for_its_next_try(@TempDir final Path home) throws Exception {
        try (Bridge bridge = new Bridge(home)) {
            assertNull(bridge.start(mqttToPubSub("m", "a", "<pubsub-topic><name>missing</name></pubsub-topic>", "")));
            final StandInBroker.Output waiting = bridge.broker.consumers.deliver(publish("a", Qos.AT_LEAST_ONCE)).get(0);
            // Waiting for send.failed to reach 1 ensures the message has failed once and is
            // waiting before the stop.
            await(() -> bridge.broker.metrics.counter(counter("send.failed")).getCount() >= 1);

            // Stopping must complete the waiting output and mark it cancelled rather than deliver
            // it later.
            bridge.stopExtension();

            assertTrue(waiting.done.isDone());
            assertTrue(waiting.cancelled);
            assertTrue(bridge.pubSub.received.isEmpty());
        }
    }

    @Test
    void a_topic_is_only_left_out_of_the_resend_when_all_its_messages_went_through() throws Exception {
        // PubSubSender is built directly with a fresh metric registry and a notification consumer
        // that ignores everything, so no broker or Pub/Sub connection is involved.
        final PubSubSender sender = new PubSubSender(new ErrorLogThrottle(), new ExtensionMetrics(new MetricRegistry()),
                null, notification -> {}, "m", "mapping", "p");
        // Topic t gets one success and one failure, while topic u gets a single success.
        final ConcurrentLinkedQueue<QueuedMessage> queue = new ConcurrentLinkedQueue<>(List.of(
                queued("t", ApiFutures.immediateFuture("1")),
                queued("t", ApiFutures.immediateFailedFuture(new IllegalStateException("unavailable"))),
                queued("u", ApiFutures.immediateFuture("2"))));

        // Each queued message answers publish with its preset future, so send resolves at once.
        final PubSubSender.SendResult result = sender.send(queue, false).get();

        // Because one message on t failed, the send as a whole fails and only u is reported as
        // completed, so t would be sent again.
        assertFalse(result.getSuccess());
        assertEquals(Set.of("u"), result.getCompletedTopics());
    }

    /**
     * Overrides publish to return the given future, so the test decides each message's outcome
     * without any network call.
     */
    private static QueuedMessage queued(final String topic, final ApiFuture<String> response) {
        return new QueuedMessage(topic, PubsubMessage.getDefaultInstance(), null) {
            @Override
            public ApiFuture<String> publish() {
                return response;
            }
        };
    }

    /**
     * Metrics of this direction are registered under this prefix plus the counter name, for
     * example messages.dropped.
     */
    static String counter(final String name) {
        return "com.hivemq.extensions.google-cloud-pubsub.mqtt-to-pubsub." + name;
    }

    /**
     * Every publish in this class carries the UTF-8 payload "21.5", which the assertions compare
     * against the received data.
     */
    private static StandInPublish publish(final String topic, final Qos qos) {
        return new StandInPublish(topic, qos, "21.5".getBytes(StandardCharsets.UTF_8));
    }
}
