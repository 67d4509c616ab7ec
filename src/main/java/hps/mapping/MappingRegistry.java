/*
 * Creates one broker consumer for each MQTT-to-Pub/Sub mapping and transformer, and registers it
 * for that config's MQTT topic filters. Each config is bound to the shared helper and to a
 * publisher lookup backed by a cache that creates a publisher on the first use of a key. Reloads
 * rebind existing consumers, matched by config id, without changing their registration. stop
 * unregisters all consumers and forgets them. Updates reach only consumers that start created.
 */
package hps.mapping;

import com.github.benmanes.caffeine.cache.Cache;
import com.google.cloud.pubsub.v1.Publisher;
import com.hivemq.extension.sdk.api.services.consumer.ConsumerService;
import com.hivemq.extension.sdk.api.services.controlcenter.ControlCenterService;

import app.config.loading.ConfigObserver;
import app.pubsub2.PublishConsumer;
import hps.config.PubSubConfiguration;
import hps.io.IoComponent;
import hps.logging.ErrorLogThrottle;
import hps.metrics.ExtensionMetrics;
import hps.publisher.PublisherKey;
import hps.pubsub.ExecutorProviderFactory;
import hps.tracking.InFlightTracker;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

/**
 * Registers one consumer per enabled MQTT to Pub/Sub mapping and transformer with the broker, and
 * hands the consumers the new config of their id when a configuration is reloaded.
 */
public class MappingRegistry implements ConfigObserver<PubSubConfiguration> {

    private final @NotNull ConsumerService consumerService;
    private final @NotNull MappingHelper helper;
    private final @NotNull IoComponent ioComponent;
    /**
     * Shared by every bound config, so configs with the same connection, topic and ordering flag
     * reuse one publisher.
     */
    private final @NotNull Cache<PublisherKey, Publisher> publisherCache;
    private final @NotNull ExecutorProviderFactory executors;
    private final @NotNull ScheduledExecutorService scheduler;
    private final @NotNull ControlCenterService controlCenterService;
    private final @NotNull InFlightTracker tracker;
    private final @NotNull ExtensionMetrics metrics;
    private final @NotNull ErrorLogThrottle errorLogThrottle;
    private final @NotNull Path extensionHomeFolder;
    /**
     * Consumers by config id; start fills it, updates read it and stop empties it.
     */
    private final @NotNull Map<String, PublishConsumer> consumers = new ConcurrentHashMap<>();

    public MappingRegistry(
            final @NotNull ConsumerService consumerService,
            final @NotNull MappingHelper helper,
            final @NotNull IoComponent ioComponent,
            final @NotNull Cache<PublisherKey, Publisher> publisherCache,
            final @NotNull ExecutorProviderFactory executors,
            final @NotNull ScheduledExecutorService scheduler,
            final @NotNull ControlCenterService controlCenterService,
            final @NotNull InFlightTracker tracker,
            final @NotNull ExtensionMetrics metrics,
            final @NotNull ErrorLogThrottle errorLogThrottle,
            final @NotNull Path extensionHomeFolder) {
        this.consumerService = consumerService;
        this.helper = helper;
        this.ioComponent = ioComponent;
        this.publisherCache = publisherCache;
        this.executors = executors;
        this.scheduler = scheduler;
        this.controlCenterService = controlCenterService;
        this.tracker = tracker;
        this.metrics = metrics;
        this.errorLogThrottle = errorLogThrottle;
        this.extensionHomeFolder = extensionHomeFolder;
    }

    public void start(final @NotNull PubSubConfiguration configuration) {
        // Mappings are handled before transformers.
        mqttToPubSub(configuration).forEach(config -> {
            final PublishConsumer consumer = new PublishConsumer(config.getId(),
                    bind(config, configuration),
                    configuration.getBackoffConfig(),
                    scheduler,
                    controlCenterService,
                    tracker,
                    metrics,
                    null,
                    errorLogThrottle);
            consumers.put(config.getId(), consumer);
            // The topic filters are fixed here; later reloads change only the consumer's config,
            // not its subscription.
            consumerService.addConsumer(consumer, config.getMqttTopicFilters());
        });
    }

    @Override
    public void onConfigurationUpdated(final @NotNull PubSubConfiguration configuration) {
        mqttToPubSub(configuration).forEach(config -> {
            // Configs whose id has no consumer are ignored, and consumers whose id is absent from
            // the new configuration keep their previous config.
            final PublishConsumer consumer = consumers.get(config.getId());
            if (consumer != null) {
                consumer.setConfig(bind(config, configuration));
            }
        });
    }

    public void stop() {
        // Each consumer is stopped before it is removed from the broker's consumer service.
        consumers.values().forEach(consumer -> {
            consumer.stop();
            consumerService.removeConsumer(consumer);
        });
        consumers.clear();
    }

    private static @NotNull Stream<MappingConfig> mqttToPubSub(final @NotNull PubSubConfiguration configuration) {
        return Stream.concat(configuration.getMqttToPubSubMappings().stream(),
                configuration.getMqttToPubSubTransformers().stream());
    }

    private @NotNull MappingConfig bind(final @NotNull MappingConfig config, final @NotNull PubSubConfiguration configuration) {
        // Caffeine's get runs the factory only when the key is absent, so each key yields one
        // publisher. The publisher is built with the configuration passed to this bind, so
        // publishers first needed after a reload use the newer settings, while cached ones stay as
        // they were.
        return config.bind(helper, key -> publisherCache.get(key,
                k -> ioComponent.createPublisher(k, configuration, extensionHomeFolder, executors)));
    }
}
