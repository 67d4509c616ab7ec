package com.hivemq.extensions.google.cloud.pubsub;

import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.PubSubStandIn;
import standin.StandInBroker;

/**
 * The extension as the broker joins it: the stand-in broker, a Pub/Sub stand-in on a free local
 * port and a temporary home folder whose configuration points at that port.
 */
final class Bridge implements AutoCloseable {

    final StandInBroker broker = new StandInBroker();
    final Path home;
    PubSubStandIn pubSub;
    private boolean started;

    Bridge(final Path home, final String... pubSubNames) throws Exception {
        this.home = home;
        this.pubSub = new PubSubStandIn(0, List.of(pubSubNames));
    }

    /** @return the reason of a prevented start, or null */
    String start(final String body) throws Exception {
        write(body);
        final String reason = broker.start(home);
        // Only a start with no returned reason marks the broker as running.
        started = reason == null;
        return reason;
    }

    void write(final String body) throws Exception {
        Files.createDirectories(home.resolve("conf"));
        // Overwrites conf/config.xml on each call. The body goes between the connection and the
        // internal options, and the first MQTT to Pub/Sub retry waits 200 ms.
        Files.writeString(home.resolve("conf/config.xml"), """
                <google-cloud-pubsub-extension>
                    <pubsub-connections><pubsub-connection>
                        <id>c</id><google-cloud-project-id>p</google-cloud-project-id>
                        <authentication><service-account><file-path>IGNORED</file-path></service-account></authentication>
                    </pubsub-connection></pubsub-connections>
                    %s
                    <internal-options>
                        <option><key>pubsub-endpoint</key><value>localhost:%d</value></option>
                        <option><key>mqtt-to-pubsub-retry-initial-delay-millis</key><value>200</value></option>
                    </internal-options>
                </google-cloud-pubsub-extension>
                """.formatted(body, pubSub.getPort()));
    }

    /**
     * topics and attributes are raw XML fragments inserted as they are, so callers supply complete
     * pubsub-topic and pubsub-attribute elements.
     */
    static String mqttToPubSub(final String id, final String filter, final String topics, final String attributes) {
        return """
                <mqtt-to-pubsub-mappings><mqtt-to-pubsub-mapping>
                    <id>%s</id><pubsub-connection>c</pubsub-connection>
                    <mqtt-topic-filters><mqtt-topic-filter>%s</mqtt-topic-filter></mqtt-topic-filters>
                    <pubsub-topics>%s</pubsub-topics>
                    <pubsub-attributes>%s</pubsub-attributes>
                </mqtt-to-pubsub-mapping></mqtt-to-pubsub-mappings>
                """.formatted(id, filter, topics, attributes);
    }

    /**
     * Polls every 50 ms for up to 20 seconds, then fails the test; fail throws, which ends the
     * loop.
     */
    static void await(final BooleanSupplier condition) throws InterruptedException {
        final long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("The condition did not hold in time");
            }
            Thread.sleep(50);
        }
    }

    /**
     * The flag is cleared first, so repeated calls, such as close after a manual stop, stop the
     * broker at most once.
     */
    void stopExtension() {
        if (started) {
            started = false;
            broker.stop();
        }
    }

    @Override
    public void close() throws Exception {
        stopExtension();
        pubSub.stop();
    }
}
