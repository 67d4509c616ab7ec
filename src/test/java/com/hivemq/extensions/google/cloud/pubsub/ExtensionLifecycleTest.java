/*
 * Exercises the extension's start and stop cycle through the Bridge helper. Bridge.start takes a
 * configuration string and returns null when the start is accepted, or the refusal reason
 * otherwise. After each start the tests inspect the broker's health report, its publish consumers
 * and the messages received on the Pub/Sub side. The cases cover a good start with its health
 * details and archiving, refused starts, the starter-license mapping limit, and a stop that
 * removes consumers and ends the extension's threads. The publish helper builds a QoS 1 publish
 * with a fixed payload, and ReloadTest reuses it.
 */
package com.hivemq.extensions.google.cloud.pubsub;

import static com.hivemq.extensions.google.cloud.pubsub.Bridge.mqttToPubSub;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hivemq.extension.sdk.api.packets.general.Qos;
import com.hivemq.extension.sdk.api.services.admin.LicenseEdition;
import com.hivemq.platform.sdk.api.services.health.api.HealthComponent;
import com.hivemq.platform.sdk.api.services.health.api.HealthStatus;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Objects;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPublish;

class ExtensionLifecycleTest {

    /**
     * One MQTT-to-Pub/Sub mapping with ID m1 and filter a/#, sending to topic top1; the empty last
     * argument adds no Pub/Sub attributes.
     */
    private static final String MAPPING = mqttToPubSub("m1", "a/#", "<pubsub-topic><name>top1</name></pubsub-topic>", "");

    @Test
    void start_runs_the_configuration_reports_health_and_archives_once(@TempDir final Path home) throws Exception {
        // The strings after the home folder name the Pub/Sub topics that exist, so top1 can
        // receive what the mapping sends.
        try (Bridge bridge = new Bridge(home, "top1")) {
            assertNull(bridge.start(MAPPING));
            final HealthComponent health = bridge.broker.health.report().get("configuration");
            assertEquals(HealthStatus.UP, health.getStatus());
            assertEquals(1, health.getDetails().get("mqtt-to-pubsub-mappings-count"));
            assertEquals(0, health.getDetails().get("pubsub-to-mqtt-mappings-count"));
            // A publish on a/b falls under a/#, so exactly one consumer takes it.
            assertEquals(1, bridge.broker.consumers.deliver(publish("a/b")).size());
            Bridge.await(() -> bridge.pubSub.received.size() == 1);

            // Stopping and then starting with the identical configuration must leave a single
            // archived file, so an unchanged configuration is archived only once.
            bridge.stopExtension();
            assertNull(bridge.start(MAPPING));
            assertEquals(1, Objects.requireNonNull(home.resolve("config-archive").toFile().listFiles(File::isFile)).length);
        }
    }

    @Test
    void refused_start_lists_each_error_and_leaves_nothing_running(@TempDir final Path home) throws Exception {
        try (Bridge bridge = new Bridge(home, "top1")) {
            final String reason = bridge.start(
                    mqttToPubSub("", "a/#", "<pubsub-topic><name>goog-topic</name></pubsub-topic>", ""));
            // Each error is reported as its own tab-and-dash line, and both the missing ID and the
            // reserved 'goog' prefix appear in one reason.
            assertTrue(reason.contains("\t- MQTT to Google Cloud Pub/Sub mapping is missing an ID."), reason);
            assertTrue(reason.contains("name 'goog-topic' that starts with 'goog'"), reason);
            // A refused start must register no health component and no consumer, so the same
            // publish now matches nothing.
            assertTrue(bridge.broker.health.report().isEmpty());
            assertEquals(0, bridge.broker.consumers.deliver(publish("a/b")).size());

            // An element the schema does not know is refused before any mapping rules are checked.
            assertTrue(bridge.start("<unknown-element/>").contains("does not match the schema"));
        }
    }

    @Test
    void starter_license_limit_refuses_the_start_and_other_editions_are_not_limited(@TempDir final Path home) throws Exception {
        final StringBuilder mappings = new StringBuilder("<mqtt-to-pubsub-mappings>");
        // Builds six mappings, m0 to m5 on topics a/0 to a/5, each stripped of its container tags
        // so that all six share one container.
        for (int i = 0; i < 6; i++) {
            mappings.append(mqttToPubSub("m" + i, "a/" + i, "<pubsub-topic><name>top1</name></pubsub-topic>", "")
                    .replaceAll("</?mqtt-to-pubsub-mappings>", ""));
        }
        final String config = mappings.append("</mqtt-to-pubsub-mappings>").toString();
        try (Bridge bridge = new Bridge(home, "top1")) {
            final String reason = bridge.start(config);
            // The starter edition allows at most five such mappings, so six refuse the start with
            // the count in the reason.
            assertTrue(reason.contains("Exceeded HiveMQ license limit: Configured 6 <mqtt-to-pubsub-mappings>, maximum is 5."), reason);

            // After the edition changes to enterprise, the same six mappings are accepted.
            bridge.broker.license.setEditionForTest(LicenseEdition.ENTERPRISE);
            assertNull(bridge.start(config));
        }
    }

    @Test
    void stop_removes_the_consumers_and_ends_the_extension(@TempDir final Path home) throws Exception {
        try (Bridge bridge = new Bridge(home, "top1")) {
            assertNull(bridge.start(MAPPING));
            // Counts the running threads whose names start with pubsub-, which must be at least
            // one while the extension runs.
            final long threads = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("pubsub-")).count();
            assertTrue(threads > 0);
            bridge.stopExtension();
            assertEquals(0, bridge.broker.consumers.deliver(publish("a/b")).size());
            Bridge.await(() -> Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(t -> t.getName().startsWith("pubsub-") && !t.getName().startsWith("pubsub-stand-in")));
        }
    }

    /**
     * Other test classes use this helper to build a QoS 1 publish with the payload "payload".
     */
    static StandInPublish publish(final String topic) {
        return new StandInPublish(topic, Qos.AT_LEAST_ONCE, "payload".getBytes(StandardCharsets.UTF_8));
    }
}
