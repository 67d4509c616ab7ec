/*
 * Starts and stops the Pub/Sub subscribers of the Pub/Sub-to-MQTT direction. Each subscription of
 * each mapping or transformer gets its own subscriber. Its receiver converts a delivered message
 * with the shared helper, publishes the results to the broker, then acks or nacks. All subscribers
 * are kept in one list so that stop can shut them down together.
 */
package hps.subscription;

import com.google.api.core.ApiService;
import com.google.cloud.pubsub.v1.AckReplyConsumer;
import com.google.cloud.pubsub.v1.MessageReceiver;
import com.google.cloud.pubsub.v1.Subscriber;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.pubsub.v1.PubsubMessage;
import com.hivemq.extension.sdk.api.services.publish.Publish;
import com.hivemq.extension.sdk.api.services.publish.PublishService;

import hps.config.PubSubConfiguration;
import hps.io.IoComponent;
import hps.mapping.MappingConfig;
import hps.mapping.MappingHelper;
import hps.pubsub.ExecutorProviderFactory;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs one Google Cloud Pub/Sub subscriber per subscription of each enabled Pub/Sub to MQTT
 * mapping and transformer. A message is acknowledged once all its MQTT publishes completed, and
 * not acknowledged (so it is delivered again) when one failed.
 */
public class SubscriberManager {

    private static final @NotNull Logger logger = LoggerFactory.getLogger(SubscriberManager.class);

    private final @NotNull IoComponent ioComponent;
    private final @NotNull MappingHelper helper;
    private final @NotNull PublishService publishService;
    private final @NotNull ExecutorProviderFactory executors;
    private final @NotNull Path extensionHomeFolder;
    /**
     * Copy-on-write list, so the loops in stop iterate a snapshot even if start adds subscribers
     * meanwhile.
     */
    private final @NotNull List<Subscriber> subscribers = new CopyOnWriteArrayList<>();

    public SubscriberManager(
            final @NotNull IoComponent ioComponent,
            final @NotNull MappingHelper helper,
            final @NotNull PublishService publishService,
            final @NotNull ExecutorProviderFactory executors,
            final @NotNull Path extensionHomeFolder) {
        this.ioComponent = ioComponent;
        this.helper = helper;
        this.publishService = publishService;
        this.executors = executors;
        this.extensionHomeFolder = extensionHomeFolder;
    }

    public void start(final @NotNull PubSubConfiguration configuration) {
        Stream.concat(configuration.getPubSubToMqttMappings().stream(),
                configuration.getPubSubToMqttTransformers().stream()).forEach(config -> {
            // A config with several subscriptions gets one independent subscriber for each, all
            // using the same connection and receiver logic.
            for (final String subscription : config.getSubscriptions()) {
                final Subscriber subscriber = ioComponent.createSubscriber(config.getConnection(),
                        subscription,
                        receiver(config),
                        configuration,
                        extensionHomeFolder,
                        executors);
                // The listener only logs; a failed subscriber stays in the list and is not
                // restarted. The direct executor runs the listener on the thread that reports the
                // failure.
                subscriber.addListener(new ApiService.Listener() {
                    @Override
                    public void failed(final @NotNull ApiService.State from, final @NotNull Throwable failure) {
                        logger.error("Google Cloud Pub/Sub Extension: The subscriber of the Google Cloud Pub/Sub subscription '{}' failed: {}",
                                subscription,
                                failure.getMessage());
                    }
                }, MoreExecutors.directExecutor());
                // The subscriber is added before startAsync, so stop also covers one that is still
                // starting.
                subscribers.add(subscriber);
                subscriber.startAsync();
            }
        });
    }

    /**
     * The receiver never throws: conversion errors and publish failures both end in a nack, and
     * success ends in an ack.
     */
    private @NotNull MessageReceiver receiver(final @NotNull MappingConfig config) {
        return (final PubsubMessage message, final AckReplyConsumer reply) -> {
            final List<Publish> publishes;
            try {
                // If the helper throws, nothing is published and the message is nacked at once.
                publishes = helper.toPublishes(config, message);
            } catch (final Exception e) {
                logger.warn("Google Cloud Pub/Sub Extension: Not able to turn the Google Cloud Pub/Sub message '{}' into MQTT publishes for pubsub-to-mqtt '{}': {}",
                        message.getMessageId(),
                        config.getId(),
                        e.toString());
                reply.nack();
                return;
            }
            // All publishes start together; allOf completes when every one has, and fails if any
            // failed. A config that yields no publishes gives an empty allOf that is already
            // complete, so the message is acked.
            CompletableFuture.allOf(publishes.stream().map(publishService::publish).toArray(CompletableFuture[]::new))
                    .whenComplete((ignored, throwable) -> {
                        if (throwable == null) {
                            reply.ack();
                        } else {
                            logger.warn("Google Cloud Pub/Sub Extension: Publishing the Google Cloud Pub/Sub message '{}' to MQTT failed for pubsub-to-mqtt '{}', it is delivered again: {}",
                                    message.getMessageId(),
                                    config.getId(),
                                    throwable.toString());
                            // One failed publish nacks the whole message, so on redelivery the
                            // publishes that had succeeded are sent again.
                            reply.nack();
                        }
                    });
        };
    }

    public void stop() {
        // Every subscriber is asked to stop first so their shutdowns overlap; then each is awaited
        // in turn for up to 30 seconds.
        subscribers.forEach(Subscriber::stopAsync);
        for (final Subscriber subscriber : subscribers) {
            try {
                // A timeout, or a subscriber that ended in failure, is logged, and the loop goes
                // on to the next one.
                subscriber.awaitTerminated(30, TimeUnit.SECONDS);
            } catch (final TimeoutException | IllegalStateException e) {
                logger.warn("Google Cloud Pub/Sub Extension: A Google Cloud Pub/Sub subscriber did not stop cleanly: {}",
                        e.getMessage());
            }
        }
        // The list is emptied even if some subscribers did not terminate.
        subscribers.clear();
    }
}
