/*
 * Runs the extension's lifecycle. start() brings up the cleanup hook, the mapping registry and the
 * subscriber manager in that order, then registers a health callback fed by a ConfigHealthState
 * that observes the config loader. stop() tears things down in a fixed sequence: subscribers and
 * their executor first, then the publisher executor with a bounded wait, then a wait for in-flight
 * MQTT consumption to drain. After that the publisher cache is emptied and the cleanup executor
 * shut down, ending with the extension's gauges and the cleanup hook. start() calls stop() itself
 * when startup fails part-way.
 */
package com.hivemq.extensions.google.cloud.pubsub;

import com.codahale.metrics.Gauge;
import com.codahale.metrics.Metric;
import com.codahale.metrics.MetricRegistry;
import com.github.benmanes.caffeine.cache.Cache;
import com.google.cloud.pubsub.v1.Publisher;
import com.hivemq.platform.sdk.api.services.builders.PlatformBuilders;
import com.hivemq.platform.sdk.api.services.health.PlatformHealthService;
import com.hivemq.platform.sdk.api.services.health.api.HealthStatus;

import hps.config.PubSubConfiguration;
import hps.ordering.MessageInterceptor;
import hps.lifecycle.CleanupHook;
import app.config.loading.ConfigLoader;
import hps.mapping.MappingRegistry;
import hps.publisher.PublisherKey;
import hps.common.LicenseCheckContext;
import hps.pubsub.ExecutorProviderFactory;
import hps.subscription.SubscriberManager;
import hps.support.ConfigHealthState;
import hps.tracking.InFlightTracker;
import hps.util.Waiting;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class PubSubExtensionController {

    private static final @NotNull Logger logger = LoggerFactory.getLogger(PubSubExtensionController.class);

    private final @NotNull CleanupHook cleanup;
    private final @NotNull ConfigLoader<PubSubConfiguration> configLoader;
    private final @NotNull MappingRegistry mappingRegistry;
    private final @NotNull InFlightTracker consumingTracker;
    private final @NotNull Cache<PublisherKey, Publisher> publisherCache;
    /**
     * Injected as a ScheduledExecutorService but kept as a plain ExecutorService, because stop()
     * only needs shutdown() and awaitTermination().
     */
    private final @NotNull ExecutorService cleanupExecutor;
    private final @NotNull SubscriberManager subscriberManager;
    private final @NotNull ScheduledExecutorService subscriberExecutor;
    private final @NotNull ScheduledExecutorService publisherExecutor;
    private final @NotNull ExecutorProviderFactory resourceReleaser;
    private final @NotNull MetricRegistry metricRegistry;
    private final @NotNull PlatformHealthService platformHealthService;

    @Inject
    PubSubExtensionController(
            final @NotNull CleanupHook cleanup,
            final @NotNull ConfigLoader<PubSubConfiguration> configLoader,
            final @NotNull MappingRegistry mappingRegistry,
            final @NotNull InFlightTracker consumingTracker,
            final @NotNull Cache<PublisherKey, Publisher> publisherCache,
            final @NotNull ScheduledExecutorService cleanupExecutor,
            final @NotNull SubscriberManager subscriberManager,
            final @NotNull ScheduledExecutorService subscriberExecutor,
            final @NotNull ScheduledExecutorService publisherExecutor,
            final @NotNull ExecutorProviderFactory resourceReleaser,
            final @NotNull MetricRegistry metricRegistry,
            final @Nullable MessageInterceptor messageInterceptor,
            final @NotNull PlatformHealthService platformHealthService) {
        this.cleanup = cleanup;
        this.configLoader = configLoader;
        this.mappingRegistry = mappingRegistry;
        this.consumingTracker = consumingTracker;
        this.publisherCache = publisherCache;
        this.cleanupExecutor = cleanupExecutor;
        this.subscriberManager = subscriberManager;
        this.subscriberExecutor = subscriberExecutor;
        this.publisherExecutor = publisherExecutor;
        this.resourceReleaser = resourceReleaser;
        this.metricRegistry = metricRegistry;
        this.platformHealthService = platformHealthService;
    }

    /**
     * If any of the three start calls throws, stop() runs to undo what already started, and the
     * original throwable is rethrown. Any Exception from stop() is attached to it as suppressed,
     * but an Error thrown by stop() is not caught and escapes instead. Rethrowing a Throwable
     * without a throws clause compiles because the try block throws no checked exceptions.
     */
    public void start(final @NotNull PubSubConfiguration configuration) {

        try {
            cleanup.onStart();
            mappingRegistry.start(configuration);
            subscriberManager.start(configuration);
        } catch (final Throwable e) {
            try {
                stop();
            } catch (final Exception ex) {
                e.addSuppressed(ex);
            }
            throw e;
        }

        // Created only after the components have started, so a failed start registers neither an
        // observer nor a health callback. It is seeded with the startup configuration and added to
        // the loader's observers.
        final ConfigHealthState configState = new ConfigHealthState(configuration);
        configLoader.addObserver(configState);
        // Reports the state of the most recent configuration load
        platformHealthService.registerHealthCallback(() -> {
            final ConfigHealthState.Snapshot state = configState.snapshot();
            final LicenseCheckContext lastFailure = state.lastFailure();
            // The component is UP while the snapshot holds no last failure and DEGRADED otherwise.
            // last-failure carries the failure's message when there is one and is null when there
            // is none.
            return Map.of("configuration", PlatformBuilders.healthComponent()
                    .status(lastFailure == null ? HealthStatus.UP : HealthStatus.DEGRADED)
                    .detail("last-failure", lastFailure == null ? null : lastFailure.message())
                    .detail("reloaded-at", state.reloadedAt())
                    .detail("mqtt-to-pubsub-mappings-count", state.mqttToPubSubMappingsCount())
                    .detail("mqtt-to-pubsub-transformers-count", state.mqttToPubSubTransformersCount())
                    .detail("pubsub-to-mqtt-mappings-count", state.pubSubToMqttMappingsCount())
                    .detail("pubsub-to-mqtt-transformers-count", state.pubSubToMqttTransformersCount())
                    .build());
        });
    }

    /**
     * Also invoked from start() on failure, so it can run against components that never finished
     * starting. Each step runs in order without a condition, and an exception from any step
     * outside the two awaitTermination blocks skips all later steps.
     */
    public void stop() {
        configLoader.reload();
        mappingRegistry.stop();
        subscriberManager.stop();

        // shutdownNow() attempts to interrupt running subscriber tasks and drops queued ones, so
        // no further Pub/Sub messages are processed. resourceReleaser.release() runs only once
        // that executor no longer accepts work.
        subscriberExecutor.shutdownNow();
        resourceReleaser.release();

        // Unlike the subscriber executor, this one gets a graceful shutdown, with up to one minute
        // for queued publishes to finish.
        publisherExecutor.shutdown();
        try {
            // A timeout or an interrupt only logs a warning and shutdown continues either way, so
            // this step can block for up to one minute.
            if (!publisherExecutor.awaitTermination(1, TimeUnit.MINUTES)) {
                logger.warn("{}: Could not stop Google Cloud Pub/Sub publisher executor service",
                        "HiveMQ Enterprise Google Cloud Pub/Sub Extension");
            }
        } catch (final InterruptedException ex) {
            logger.warn("{}: Stopping Google Cloud Pub/Sub publisher executor service interrupted",
                    "HiveMQ Enterprise Google Cloud Pub/Sub Extension",
                    ex);
        }

        // Runs after the publisher executor has stopped and before the publisher cache is
        // invalidated, so the cached publishers are still in place while the wait lasts.
        waitForConsumers();
        publisherCache.invalidateAll();
        // shutdown() lets tasks already submitted to the cleanup executor finish, within the same
        // one-minute bound and the same warning-only handling as the publisher executor.
        cleanupExecutor.shutdown();
        try {
            if (!cleanupExecutor.awaitTermination(1, TimeUnit.MINUTES)) {
                logger.warn("{}: Could not stop Google Cloud Pub/Sub cleanup executor service",
                        "HiveMQ Enterprise Google Cloud Pub/Sub Extension");
            }
        } catch (final InterruptedException ex) {
            logger.warn("{}: Stopping Google Cloud Pub/Sub cleanup executor service interrupted",
                    "HiveMQ Enterprise Google Cloud Pub/Sub Extension",
                    ex);
        }
        // Removes only Gauge metrics whose names start with the extension prefix, so counters,
        // meters and other types under the same prefix stay registered. For example, a Gauge named
        // com.hivemq.extensions.google-cloud-pubsub.x is removed, while a Counter with that name
        // is kept.
        metricRegistry.removeMatching((final @NotNull String metricName, final @NotNull Metric metric) -> metricName.startsWith(
                "com.hivemq.extensions.google-cloud-pubsub.") && metric instanceof Gauge);

        // Runs last, mirroring onStart(), which runs first in start().
        cleanup.onStop();
    }

    private void waitForConsumers() {
        try {
            // The condition holds once the in-flight count is zero or below. A false result is
            // logged as a timeout and an interrupt is also only logged, so stop() carries on in
            // both cases.
            final boolean stopResult = Waiting.until(() -> consumingTracker.inFlightCount() <= 0, 5, 1, TimeUnit.SECONDS);
            if (!stopResult) {
                logger.warn("{}: Wait for finish consuming MQTT messages timed out",
                        "HiveMQ Enterprise Google Cloud Pub/Sub Extension");
            }
        } catch (final InterruptedException e) {
            logger.warn("{}: Wait for finish consuming MQTT messages interrupted",
                    "HiveMQ Enterprise Google Cloud Pub/Sub Extension",
                    e);
        }
    }
}
