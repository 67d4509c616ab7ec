/*
 * Counts forwarding events and times consumption in a Dropwizard registry, all under one name
 * prefix.
 */
package hps.metrics;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;

import org.jetbrains.annotations.NotNull;

/**
 * The counters of the MQTT to Google Cloud Pub/Sub forwarding.
 */
public class ExtensionMetrics {

    private static final @NotNull String PREFIX = "com.hivemq.extensions.google-cloud-pubsub.mqtt-to-pubsub.";

    private final @NotNull MetricRegistry registry;

    public ExtensionMetrics(final @NotNull MetricRegistry registry) {
        this.registry = registry;
    }

    /**
     * Returns a running timer context; the caller stops it to record the duration.
     */
    public @NotNull Timer.Context startConsumeTimer() {
        return registry.timer(PREFIX + "consume.time").time();
    }

    public void markSendAttempt() {
        mark("send.attempts");
    }

    public void markResend() {
        mark("send.retries");
    }

    public void markSent() {
        mark("send.success");
    }

    public void markFailed() {
        mark("send.failed");
    }

    public void markDropped() {
        mark("messages.dropped");
    }

    public void markSkipped() {
        mark("messages.skipped");
    }

    /**
     * The registry creates the counter on first use, so a metric exists only once its event has
     * happened.
     */
    private void mark(final @NotNull String name) {
        registry.counter(PREFIX + name).inc();
    }
}
