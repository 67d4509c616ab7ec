/*
 * Builds the extension's object graph by hand from the parts handed to its builder. The builder
 * checks that every part is present. The private constructor then creates three named thread
 * pools, the publisher cache whose evictions shut publishers down, and the registry and subscriber
 * manager that share the I/O component and executor factory. The registry is registered with the
 * config loader so that later reloads reach it. controller() passes each single instance to
 * ControllerFactory through suppliers, so the controller works on the same cache, executors and
 * tracker as the parts wired here.
 */
package hps.injection;

import com.codahale.metrics.MetricRegistry;
import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.google.cloud.pubsub.v1.Publisher;
import com.hivemq.extension.sdk.api.services.consumer.ConsumerService;
import com.hivemq.extension.sdk.api.services.controlcenter.ControlCenterService;
import com.hivemq.extension.sdk.api.services.publish.PublishService;
import com.hivemq.extensions.google.cloud.pubsub.ControllerFactory;
import com.hivemq.extensions.google.cloud.pubsub.PubSubExtensionController;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.connection.PubSubConnectionEntity;
import com.hivemq.platform.sdk.api.services.health.PlatformHealthService;
import com.hivemq.platform.sdk.api.services.licensing.PlatformLicenseService;

import app.config.loading.ConfigLoader;
import hps.config.PubSubConfiguration;
import hps.io.IoComponent;
import hps.lifecycle.CleanupHook;
import hps.logging.ErrorLogThrottle;
import hps.mapping.MappingConfig;
import hps.mapping.MappingHelper;
import hps.mapping.MappingRegistry;
import hps.metrics.ExtensionMetrics;
import hps.publisher.PublisherKey;
import hps.pubsub.ExecutorProviderFactory;
import hps.subscription.SubscriberManager;
import hps.tracking.InFlightTracker;

import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wires the parts of one extension start by hand; each part exists once per injector, and the
 * controller is built through {@link ControllerFactory}.
 */
public final class PubSubInjector {

    private static final @NotNull Logger logger = LoggerFactory.getLogger(PubSubInjector.class);

    /**
     * The builder is kept because its config loader, metric registry and health service are read
     * again when the controller is made, not only in the constructor.
     */
    private final @NotNull Builder builder;
    /**
     * A single thread runs both the scheduled cache maintenance and the removal listener, so
     * publisher shutdowns are handled one at a time; the other two pools have four threads each.
     */
    private final @NotNull ScheduledExecutorService cleanupExecutor = executor("pubsub-cleanup", 1);
    private final @NotNull ScheduledExecutorService subscriberExecutor = executor("pubsub-subscriber", 4);
    private final @NotNull ScheduledExecutorService publisherExecutor = executor("pubsub-publisher", 4);
    /**
     * Handed to the mapping registry, the cleanup hook and the controller, so all of them see the
     * same publishers per key.
     */
    private final @NotNull Cache<PublisherKey, Publisher> publisherCache;
    private final @NotNull ExecutorProviderFactory executorProviderFactory;
    /**
     * One tracker instance is given to both the mapping registry and the controller.
     */
    private final @NotNull InFlightTracker tracker = new InFlightTracker();
    private final @NotNull CleanupHook cleanupHook;
    private final @NotNull MappingRegistry mappingRegistry;
    private final @NotNull SubscriberManager subscriberManager;

    private PubSubInjector(final @NotNull Builder builder) {
        this.builder = builder;
        // A publisher that leaves the cache is shut down on the cleanup executor, which sends what
        // it still holds.
        publisherCache = Caffeine.newBuilder()
                .expireAfterAccess(Duration.ofMinutes(10))
                .executor(cleanupExecutor)
                .<PublisherKey, Publisher>removalListener((key, publisher, cause) -> shutdown(publisher))
                .build();
        // The factory is built on the subscriber pool, and the registry and the subscriber manager
        // receive this one instance.
        executorProviderFactory = new ExecutorProviderFactory(subscriberExecutor);
        // The hook only schedules maintenance; the ten-minute expiry after last access is set on
        // the cache itself, so an idle publisher is evicted by maintenance after it expires, at
        // the latest on the next run of the hook's schedule.
        cleanupHook = new CleanupHook(publisherCache, cleanupExecutor);
        // The registry alone receives the publisher pool, the cache, the tracker and the metrics
        // and log throttle created here.
        mappingRegistry = new MappingRegistry(builder.consumerService,
                builder.mappingHelper,
                builder.ioComponent,
                publisherCache,
                executorProviderFactory,
                publisherExecutor,
                builder.controlCenterService,
                tracker,
                new ExtensionMetrics(builder.metricRegistry),
                new ErrorLogThrottle(),
                builder.extensionHomeFolder);
        // An accepted reload hands the running consumers the new configs of their mapping ids.
        builder.configLoader.addObserver(mappingRegistry);
        // The subscriber manager gets neither the cache nor the tracker; it shares only the I/O
        // component, helper, executor factory and home folder with the registry.
        subscriberManager = new SubscriberManager(builder.ioComponent,
                builder.mappingHelper,
                builder.publishService,
                executorProviderFactory,
                builder.extensionHomeFolder);
    }

    public static @NotNull Builder builder() {
        return new Builder();
    }

    /**
     * The suppliers return this injector's fields rather than new objects, so whatever the factory
     * builds works on the parts wired above.
     */
    public @NotNull PubSubExtensionController controller() {
        return ControllerFactory.create(() -> cleanupHook,
                () -> builder.configLoader,
                () -> mappingRegistry,
                () -> tracker,
                () -> publisherCache,
                () -> cleanupExecutor,
                () -> subscriberManager,
                () -> subscriberExecutor,
                () -> publisherExecutor,
                () -> executorProviderFactory,
                () -> builder.metricRegistry,
                () -> null,
                () -> builder.platformHealthService).get();
    }

    /**
     * Runs from the cache's removal listener, whose value may be null. shutdown starts sending
     * what the publisher still holds, and the wait is limited to 30 seconds, so one slow publisher
     * holds the cleanup thread no longer than that.
     */
    private static void shutdown(final @Nullable Publisher publisher) {
        if (publisher == null) {
            return;
        }
        publisher.shutdown();
        try {
            publisher.awaitTermination(30, TimeUnit.SECONDS);
        } catch (final InterruptedException e) {
            logger.warn("Google Cloud Pub/Sub Extension: Shutting down a publisher was interrupted");
            // Restores the interrupt flag that the caught exception cleared, so the executor
            // running this task still sees it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Threads are named from the pool name and a counter starting at 1, for example
     * pubsub-publisher-1, pubsub-publisher-2 and so on.
     */
    private static @NotNull ScheduledExecutorService executor(final @NotNull String name, final int threads) {
        final AtomicInteger count = new AtomicInteger();
        return Executors.newScheduledThreadPool(threads, runnable -> new Thread(runnable, name + "-" + count.incrementAndGet()));
    }

    /**
     * Takes what the extension start hands over; the lists of the configuration are taken as the
     * broker's bindings are, while the controller receives the configuration itself at start.
     */
    public static final class Builder {

        /**
         * Every field starts null and is checked in build(); the setters do no checks, and a later
         * call replaces an earlier value.
         */
        private @Nullable Path extensionHomeFolder;
        private @Nullable ConfigLoader<PubSubConfiguration> configLoader;
        private @Nullable List<PubSubConnectionEntity> connections;
        private @Nullable List<MappingConfig> mqttToPubSubMappings;
        private @Nullable List<MappingConfig> pubSubToMqttMappings;
        private @Nullable List<MappingConfig> mqttToPubSubTransformers;
        private @Nullable List<MappingConfig> pubSubToMqttTransformers;
        private @Nullable MetricRegistry metricRegistry;
        private @Nullable ConsumerService consumerService;
        private @Nullable MappingHelper mappingHelper;
        private @Nullable PublishService publishService;
        private @Nullable IoComponent ioComponent;
        private @Nullable ControlCenterService controlCenterService;
        private @Nullable PlatformLicenseService platformLicenseService;
        private @Nullable PlatformHealthService platformHealthService;

        public @NotNull Builder extensionHomeFolder(final @NotNull Path extensionHomeFolder) {
            this.extensionHomeFolder = extensionHomeFolder;
            return this;
        }

        /**
         * Must be set before build, because the injector's constructor registers the mapping
         * registry as an observer of this loader.
         */
        public @NotNull Builder configLoader(final @NotNull ConfigLoader<PubSubConfiguration> configLoader) {
            this.configLoader = configLoader;
            return this;
        }

        public @NotNull Builder connections(final @NotNull List<PubSubConnectionEntity> connections) {
            this.connections = connections;
            return this;
        }

        public @NotNull Builder mqttToPubSubMappings(final @NotNull List<MappingConfig> mappings) {
            this.mqttToPubSubMappings = mappings;
            return this;
        }

        public @NotNull Builder pubSubToMqttMappings(final @NotNull List<MappingConfig> mappings) {
            this.pubSubToMqttMappings = mappings;
            return this;
        }

        public @NotNull Builder mqttToPubSubTransformers(final @NotNull List<MappingConfig> transformers) {
            this.mqttToPubSubTransformers = transformers;
            return this;
        }

        public @NotNull Builder pubSubToMqttTransformers(final @NotNull List<MappingConfig> transformers) {
            this.pubSubToMqttTransformers = transformers;
            return this;
        }

        public @NotNull Builder metricRegistry(final @NotNull MetricRegistry metricRegistry) {
            this.metricRegistry = metricRegistry;
            return this;
        }

        public @NotNull Builder consumerService(final @NotNull ConsumerService consumerService) {
            this.consumerService = consumerService;
            return this;
        }

        public @NotNull Builder mappingHelper(final @NotNull MappingHelper mappingHelper) {
            this.mappingHelper = mappingHelper;
            return this;
        }

        public @NotNull Builder publishService(final @NotNull PublishService publishService) {
            this.publishService = publishService;
            return this;
        }

        public @NotNull Builder ioComponent(final @NotNull IoComponent ioComponent) {
            this.ioComponent = ioComponent;
            return this;
        }

        public @NotNull Builder controlCenterService(final @NotNull ControlCenterService controlCenterService) {
            this.controlCenterService = controlCenterService;
            return this;
        }

        public @NotNull Builder platformLicenseService(final @NotNull PlatformLicenseService platformLicenseService) {
            this.platformLicenseService = platformLicenseService;
            return this;
        }

        public @NotNull Builder platformHealthService(final @NotNull PlatformHealthService platformHealthService) {
            this.platformHealthService = platformHealthService;
            return this;
        }

        /**
         * Every part must have been handed over.
         */
        public @NotNull PubSubInjector build() {
            // The checks run in field order, and the first missing part throws a
            // NullPointerException named after it, for example "configLoader" when only that was
            // left out.
            Objects.requireNonNull(extensionHomeFolder, "extensionHomeFolder");
            Objects.requireNonNull(configLoader, "configLoader");
            Objects.requireNonNull(connections, "connections");
            Objects.requireNonNull(mqttToPubSubMappings, "mqttToPubSubMappings");
            Objects.requireNonNull(pubSubToMqttMappings, "pubSubToMqttMappings");
            Objects.requireNonNull(mqttToPubSubTransformers, "mqttToPubSubTransformers");
            Objects.requireNonNull(pubSubToMqttTransformers, "pubSubToMqttTransformers");
            Objects.requireNonNull(metricRegistry, "metricRegistry");
            Objects.requireNonNull(consumerService, "consumerService");
            Objects.requireNonNull(mappingHelper, "mappingHelper");
            Objects.requireNonNull(publishService, "publishService");
            Objects.requireNonNull(ioComponent, "ioComponent");
            Objects.requireNonNull(controlCenterService, "controlCenterService");
            Objects.requireNonNull(platformLicenseService, "platformLicenseService");
            Objects.requireNonNull(platformHealthService, "platformHealthService");
            // The injector keeps this builder and reads configLoader, metricRegistry and
            // platformHealthService from it again in controller(), so setting those after build
            // changes what the controller receives.
            return new PubSubInjector(this);
        }
    }
}
