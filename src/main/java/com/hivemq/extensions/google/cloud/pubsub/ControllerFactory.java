/*
 * Builds PubSubExtensionController instances for Dagger from thirteen Provider fields, one for
 * each controller constructor argument. The providers are stored when the factory is built and are
 * only resolved when get() runs. get() delegates to createController(), which calls get() on every
 * provider in declaration order and passes the results to the static newInstance(). newInstance()
 * is the single place that invokes the controller constructor, and it can also be called directly
 * with dependencies that are already resolved.
 */
package com.hivemq.extensions.google.cloud.pubsub;

import com.codahale.metrics.MetricRegistry;
import com.github.benmanes.caffeine.cache.Cache;
import com.google.cloud.pubsub.v1.Publisher;
import com.hivemq.platform.sdk.api.services.health.PlatformHealthService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import hps.config.PubSubConfiguration;
import hps.ordering.MessageInterceptor;
import hps.lifecycle.CleanupHook;
import app.config.loading.ConfigLoader;
import hps.mapping.MappingRegistry;
import hps.publisher.PublisherKey;
import hps.pubsub.ExecutorProviderFactory;
import hps.subscription.SubscriberManager;
import hps.tracking.InFlightTracker;

import java.util.concurrent.ScheduledExecutorService;

import org.jetbrains.annotations.Nullable;

/**
 * The qualifier names list the bindings that are told apart by annotation rather than by type: the
 * publisher cache and the three ScheduledExecutorService dependencies. The three executors share
 * one type and could not otherwise be distinguished.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata({
    "com.hivemq.extensions.google.cloud.pubsub.ioc.annotation.PubSubPublisherCache",
    "com.hivemq.extensions.google.cloud.pubsub.ioc.annotation.CleanupExecutorService",
    "com.hivemq.extensions.google.cloud.pubsub.ioc.annotation.PubSubSubscriberExecutorService",
    "com.hivemq.extensions.google.cloud.pubsub.ioc.annotation.PubSubPublisherExecutorService"
})
@DaggerGenerated
public final class ControllerFactory implements Factory<PubSubExtensionController> {
  // Each field holds a Provider rather than the dependency itself, so a value is fetched only when
  // a controller is built.
  private final Provider<CleanupHook> cleanupProvider;

  private final Provider<ConfigLoader<PubSubConfiguration>> configLoaderProvider;

  private final Provider<MappingRegistry> mappingRegistryProvider;

  private final Provider<InFlightTracker> consumingTrackerProvider;

  private final Provider<Cache<PublisherKey, Publisher>> publisherCacheProvider;

  // This provider and the two executor providers below have identical types. Only the field each
  // is assigned to decides whether its executor serves cleanup, subscribers or publishers.
  private final Provider<ScheduledExecutorService> cleanupExecutorProvider;

  private final Provider<SubscriberManager> subscriberManagerProvider;

  private final Provider<ScheduledExecutorService> subscriberExecutorProvider;

  private final Provider<ScheduledExecutorService> publisherExecutorProvider;

  private final Provider<ExecutorProviderFactory> resourceReleaserProvider;

  private final Provider<MetricRegistry> metricRegistryProvider;

  private final Provider<MessageInterceptor> messageInterceptorProvider;

  private final Provider<PlatformHealthService> platformHealthServiceProvider;

  // Only stores the providers and looks up no dependency. A provider that fails or returns a bad
  // value therefore shows up later, on the first get().
  public ControllerFactory(
      Provider<CleanupHook> cleanupProvider,
      Provider<ConfigLoader<PubSubConfiguration>> configLoaderProvider,
      Provider<MappingRegistry> mappingRegistryProvider,
      Provider<InFlightTracker> consumingTrackerProvider,
      Provider<Cache<PublisherKey, Publisher>> publisherCacheProvider,
      Provider<ScheduledExecutorService> cleanupExecutorProvider,
      Provider<SubscriberManager> subscriberManagerProvider,
      Provider<ScheduledExecutorService> subscriberExecutorProvider,
      Provider<ScheduledExecutorService> publisherExecutorProvider,
      Provider<ExecutorProviderFactory> resourceReleaserProvider,
      Provider<MetricRegistry> metricRegistryProvider,
      Provider<MessageInterceptor> messageInterceptorProvider,
      Provider<PlatformHealthService> platformHealthServiceProvider) {
    this.cleanupProvider = cleanupProvider;
    this.configLoaderProvider = configLoaderProvider;
    this.mappingRegistryProvider = mappingRegistryProvider;
    this.consumingTrackerProvider = consumingTrackerProvider;
    this.publisherCacheProvider = publisherCacheProvider;
    this.cleanupExecutorProvider = cleanupExecutorProvider;
    this.subscriberManagerProvider = subscriberManagerProvider;
    this.subscriberExecutorProvider = subscriberExecutorProvider;
    this.publisherExecutorProvider = publisherExecutorProvider;
    this.resourceReleaserProvider = resourceReleaserProvider;
    this.metricRegistryProvider = metricRegistryProvider;
    this.messageInterceptorProvider = messageInterceptorProvider;
    this.platformHealthServiceProvider = platformHealthServiceProvider;
  }

  // Every call resolves all thirteen providers again and constructs a new controller. This method
  // keeps no instance, so calling it twice yields two separate controllers.
  public PubSubExtensionController createController() {
    return newInstance(cleanupProvider.get(), configLoaderProvider.get(), mappingRegistryProvider.get(), consumingTrackerProvider.get(), publisherCacheProvider.get(), cleanupExecutorProvider.get(), subscriberManagerProvider.get(), subscriberExecutorProvider.get(), publisherExecutorProvider.get(), resourceReleaserProvider.get(), metricRegistryProvider.get(), messageInterceptorProvider.get(), platformHealthServiceProvider.get());
  }

  // Static counterpart of the constructor; it passes the providers through unchanged and in the
  // same order.
  public static ControllerFactory create(
      Provider<CleanupHook> cleanupProvider,
      Provider<ConfigLoader<PubSubConfiguration>> configLoaderProvider,
      Provider<MappingRegistry> mappingRegistryProvider,
      Provider<InFlightTracker> consumingTrackerProvider,
      Provider<Cache<PublisherKey, Publisher>> publisherCacheProvider,
      Provider<ScheduledExecutorService> cleanupExecutorProvider,
      Provider<SubscriberManager> subscriberManagerProvider,
      Provider<ScheduledExecutorService> subscriberExecutorProvider,
      Provider<ScheduledExecutorService> publisherExecutorProvider,
      Provider<ExecutorProviderFactory> resourceReleaserProvider,
      Provider<MetricRegistry> metricRegistryProvider,
      Provider<MessageInterceptor> messageInterceptorProvider,
      Provider<PlatformHealthService> platformHealthServiceProvider) {
    return new ControllerFactory(cleanupProvider, configLoaderProvider, mappingRegistryProvider, consumingTrackerProvider, publisherCacheProvider, cleanupExecutorProvider, subscriberManagerProvider, subscriberExecutorProvider, publisherExecutorProvider, resourceReleaserProvider, metricRegistryProvider, messageInterceptorProvider, platformHealthServiceProvider);
  }

  // Arguments reach the controller constructor by position. Reordering the parameters here or in
  // the constructor changes which executor is used for which role.
  public static PubSubExtensionController newInstance(CleanupHook cleanup,
      ConfigLoader<PubSubConfiguration> configLoader, MappingRegistry mappingRegistry,
      InFlightTracker consumingTracker,
      Cache<PublisherKey, Publisher> publisherCache,
      ScheduledExecutorService cleanupExecutor, SubscriberManager subscriberManager,
      ScheduledExecutorService subscriberExecutor, ScheduledExecutorService publisherExecutor,
      ExecutorProviderFactory resourceReleaser, MetricRegistry metricRegistry,
      @Nullable MessageInterceptor messageInterceptor,
      PlatformHealthService platformHealthService) {
    // messageInterceptor is the only argument marked @Nullable, so a null interceptor is accepted
    // here and passed on as is.
    return new PubSubExtensionController(cleanup, configLoader, mappingRegistry, consumingTracker, publisherCache, cleanupExecutor, subscriberManager, subscriberExecutor, publisherExecutor, resourceReleaser, metricRegistry, messageInterceptor, platformHealthService);
  }

  // Factory entry point; it behaves exactly like createController(), including building a fresh
  // controller on each call.
  @Override
  public PubSubExtensionController get() {
    return createController();
  }
}
