/*
 * Checks that editing the configuration file while the extension runs triggers a reload, and that
 * the result shows up in the health component named configuration. An invalid edit is rejected:
 * health turns DEGRADED with the failure text, while the previous mapping keeps working. A valid
 * edit turns health UP and advances reloaded-at, and a license edition change alone causes a
 * further reload. The config helper builds one mapping on filter a to topic events, with a version
 * attribute that shows which configuration sent each message.
 */
package com.hivemq.extensions.google.cloud.pubsub;

import static com.hivemq.extensions.google.cloud.pubsub.Bridge.await;
import static com.hivemq.extensions.google.cloud.pubsub.Bridge.mqttToPubSub;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hivemq.extension.sdk.api.services.admin.LicenseEdition;
import com.hivemq.platform.sdk.api.services.health.api.HealthComponent;
import com.hivemq.platform.sdk.api.services.health.api.HealthStatus;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReloadTest {

    /**
     * The version attribute marks which configuration sent a message, so the assertions can tell
     * the old mapping from the new one.
     */
    private static String config(final String id, final String attribute) {
        return mqttToPubSub(id, "a", "<pubsub-topic><name>events</name></pubsub-topic>",
                "<pubsub-attribute><key>version</key><value>" + attribute + "</value></pubsub-attribute>");
    }

    @Test
    void edited_configuration_is_reloaded_rejected_kept_and_accepted(@TempDir final Path home) throws Exception {
        try (Bridge bridge = new Bridge(home, "events")) {
            assertNull(bridge.start(config("m", "1")));
            // The reloaded-at value of the first start is kept, so later reloads can be compared
            // against it.
            final String startedAt = (String) health(bridge).getDetails().get("reloaded-at");

            // Renaming the topic to one starting with 'goog' makes the edit invalid, so it must be
            // rejected without touching the running mapping.
            bridge.write(config("m", "1").replace("<name>events</name>", "<name>goog-events</name>"));
            await(() -> health(bridge).getStatus() == HealthStatus.DEGRADED);
            assertTrue(((String) health(bridge).getDetails().get("last-failure")).contains("starts with 'goog'"));
            // A rejected reload leaves reloaded-at unchanged, and messages still carry version 1.
            assertEquals(startedAt, health(bridge).getDetails().get("reloaded-at"));
            bridge.broker.consumers.deliver(ExtensionLifecycleTest.publish("a"));
            await(() -> bridge.pubSub.received.size() == 1);
            assertEquals(Map.of("version", "1"), bridge.pubSub.received.get(0).getAttributesMap());

            bridge.write(config("m", "2"));
            await(() -> health(bridge).getStatus() == HealthStatus.UP);
            // A valid edit moves reloaded-at to a value that compares greater as a string, and new
            // messages carry version 2.
            assertTrue(((String) health(bridge).getDetails().get("reloaded-at")).compareTo(startedAt) > 0);
            bridge.broker.consumers.deliver(ExtensionLifecycleTest.publish("a"));
            await(() -> bridge.pubSub.received.size() == 2);
            assertEquals(Map.of("version", "2"), bridge.pubSub.received.get(1).getAttributesMap());

            final String acceptedAt = (String) health(bridge).getDetails().get("reloaded-at");
            // Changing only the license edition must cause another reload, seen as a new
            // reloaded-at, with health still UP.
            bridge.broker.license.setEditionForTest(LicenseEdition.ENTERPRISE);
            await(() -> !acceptedAt.equals(health(bridge).getDetails().get("reloaded-at")));
            assertEquals(HealthStatus.UP, health(bridge).getStatus());
        }
    }

    private static HealthComponent health(final Bridge bridge) {
        return bridge.broker.health.report().get("configuration");
    }
}
