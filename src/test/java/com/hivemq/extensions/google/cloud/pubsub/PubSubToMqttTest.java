/*
 * Checks the Pub/Sub-to-MQTT direction through Bridge. Messages published to a Pub/Sub topic and
 * pulled through a subscription are republished to MQTT, and the tests then look at the broker's
 * published list and the Pub/Sub acknowledgements. The cases cover fan-out to several MQTT topics
 * in message order, configured and default publish fields, disabled mappings, and a failed MQTT
 * publish that is left unacknowledged so the message comes again. The mapping helper builds one
 * mapping element on connection c with two MQTT topics derived from the ID.
 */
package com.hivemq.extensions.google.cloud.pubsub;

import static com.hivemq.extensions.google.cloud.pubsub.Bridge.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.protobuf.ByteString;
import com.google.pubsub.v1.PubsubMessage;
import com.hivemq.extension.sdk.api.packets.general.Qos;
import com.hivemq.extension.sdk.api.packets.publish.PayloadFormatIndicator;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPublish;

class PubSubToMqttTest {

    /**
     * The fields argument is placed inside the mapping element after the topics, so it can carry
     * an mqtt-publish-fields block or be empty.
     */
    private static String mapping(final String id, final String enabled, final String subscription, final String fields) {
        return "<pubsub-to-mqtt-mapping enabled=\"" + enabled + "\"><id>" + id + "</id><pubsub-connection>c</pubsub-connection>" +
                "<pubsub-subscriptions><pubsub-subscription><name>" + subscription + "</name></pubsub-subscription></pubsub-subscriptions>" +
                "<mqtt-topics><mqtt-topic>" + id + "/one</mqtt-topic><mqtt-topic>" + id + "/two</mqtt-topic></mqtt-topics>" + fields +
                "</pubsub-to-mqtt-mapping>";
    }

    @Test
    void messages_are_published_to_each_mqtt_topic_in_order_and_acknowledged(@TempDir final Path home) throws Exception {
        // Both subscriptions, sub-a and sub-b, read from the topic commands.
        try (Bridge bridge = new Bridge(home, "commands", "sub-a=commands", "sub-b=commands")) {
            // The second mapping is disabled, so only the mapping with ID fields publishes, and
            // the four publishes all come from it.
            assertNull(bridge.start("<pubsub-to-mqtt-mappings>" +
                    mapping("fields", "true", "sub-a", "<mqtt-publish-fields><qos>2</qos><message-expiry-interval>60</message-expiry-interval>" +
                            "<payload-format-indicator>UTF_8</payload-format-indicator></mqtt-publish-fields>") +
                    mapping("disabled", "false", "sub-b", "") + "</pubsub-to-mqtt-mappings>"));

            bridge.pubSub.publish("commands", List.of(message("first"), message("second")));

            await(() -> bridge.pubSub.acknowledged.size() == 2);
            final List<StandInPublish> published = bridge.broker.publishes.published;
            // Each message goes to both of its MQTT topics before the next message is handled.
            assertEquals(List.of("fields/one", "fields/two", "fields/one", "fields/two"),
                    published.stream().map(StandInPublish::getTopic).toList());
            assertEquals(List.of("first", "first", "second", "second"),
                    published.stream().map(StandInPublish::payloadAsString).toList());
            for (final StandInPublish publish : published) {
                // QoS 2 in the configuration becomes EXACTLY_ONCE. The expiry of 60 and the UTF_8
                // indicator are carried onto every publish.
                assertEquals(Qos.EXACTLY_ONCE, publish.getQos());
                assertEquals(Optional.of(60L), publish.getMessageExpiryInterval());
                assertEquals(Optional.of(PayloadFormatIndicator.UTF_8), publish.getPayloadFormatIndicator());
            }
        }
    }

    @Test
    void absent_publish_fields_take_the_defaults(@TempDir final Path home) throws Exception {
        try (Bridge bridge = new Bridge(home, "commands", "sub=commands")) {
            assertNull(bridge.start("<pubsub-to-mqtt-mappings>" + mapping("plain", "true", "sub", "") + "</pubsub-to-mqtt-mappings>"));

            bridge.pubSub.publish("commands", List.of(message("x")));

            await(() -> bridge.pubSub.acknowledged.size() == 1);
            final StandInPublish publish = bridge.broker.publishes.published.get(0);
            // With no publish fields configured, publishes use QoS 1 and set no expiry and no
            // payload format indicator.
            assertEquals(Qos.AT_LEAST_ONCE, publish.getQos());
            assertEquals(Optional.empty(), publish.getMessageExpiryInterval());
            assertEquals(Optional.empty(), publish.getPayloadFormatIndicator());
        }
    }

    @Test
    void a_message_whose_mqtt_publish_fails_is_not_acknowledged_and_comes_again(@TempDir final Path home) throws Exception {
        try (Bridge bridge = new Bridge(home, "commands", "sub=commands")) {
            assertNull(bridge.start("<pubsub-to-mqtt-mappings>" + mapping("retry", "true", "sub", "") + "</pubsub-to-mqtt-mappings>"));
            // While failing is set, every MQTT publish from the extension fails.
            bridge.broker.publishes.failing = true;

            bridge.pubSub.publish("commands", List.of(message("again")));

            // After 1.5 seconds of failures nothing may be acknowledged, so the message stays with
            // Pub/Sub.
            Thread.sleep(1500);
            assertTrue(bridge.pubSub.acknowledged.isEmpty());
            bridge.broker.publishes.failing = false;
            // Once publishing works again, the message is delivered again and acknowledged. The
            // first recorded publish carries its payload, which shows the failed tries were not
            // recorded.
            await(() -> bridge.pubSub.acknowledged.size() == 1);
            assertEquals("again", bridge.broker.publishes.published.get(0).payloadAsString());
        }
    }

    private static PubsubMessage message(final String data) {
        return PubsubMessage.newBuilder().setData(ByteString.copyFromUtf8(data)).build();
    }
}
