/*
 * Carries one accepted configuration as a read-only holder: the connections, four lists of enabled
 * mappings and transformers split by direction (MQTT to Pub/Sub and Pub/Sub to MQTT), and the
 * backoff, publisher, subscriber and extension settings. The constructor stores each argument as
 * given, without copying or checking it, and each getter returns the stored reference, so readers
 * see the very lists that were passed in.
 */
package hps.config;

import com.hivemq.extensions.google.cloud.pubsub.config.entity.connection.PubSubConnectionEntity;

import hps.mapping.MappingConfig;
import hps.options.BackoffConfig;
import hps.options.ExtensionConfiguration;
import hps.options.PublisherOptions;
import hps.options.SubscriberOptions;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * An accepted configuration: the connections, the enabled mappings and transformers, and the
 * settings read from the internal options.
 */
public class PubSubConfiguration {

    private final @NotNull List<PubSubConnectionEntity> connections;
    /**
     * Mappings and transformers share the MappingConfig type and are kept in separate lists per
     * direction, so a caller picks the kind by the getter it uses.
     */
    private final @NotNull List<MappingConfig> mqttToPubSubMappings;
    private final @NotNull List<MappingConfig> mqttToPubSubTransformers;
    private final @NotNull List<MappingConfig> pubSubToMqttMappings;
    private final @NotNull List<MappingConfig> pubSubToMqttTransformers;
    /**
     * Other code reads these settings through the getters; IoComponent, for example, takes
     * batching and pull values from the publisher and subscriber options and the endpoint from the
     * extension configuration.
     */
    private final @NotNull BackoffConfig backoffConfig;
    private final @NotNull PublisherOptions publisherOptions;
    private final @NotNull SubscriberOptions subscriberOptions;
    private final @NotNull ExtensionConfiguration extensionConfiguration;

    /**
     * The argument order matters: the four mapping lists share one type, so swapping two of them
     * still compiles but mixes up the directions or kinds.
     */
    public PubSubConfiguration(
            final @NotNull List<PubSubConnectionEntity> connections,
            final @NotNull List<MappingConfig> mqttToPubSubMappings,
            final @NotNull List<MappingConfig> mqttToPubSubTransformers,
            final @NotNull List<MappingConfig> pubSubToMqttMappings,
            final @NotNull List<MappingConfig> pubSubToMqttTransformers,
            final @NotNull BackoffConfig backoffConfig,
            final @NotNull PublisherOptions publisherOptions,
            final @NotNull SubscriberOptions subscriberOptions,
            final @NotNull ExtensionConfiguration extensionConfiguration) {
        this.connections = connections;
        this.mqttToPubSubMappings = mqttToPubSubMappings;
        this.mqttToPubSubTransformers = mqttToPubSubTransformers;
        this.pubSubToMqttMappings = pubSubToMqttMappings;
        this.pubSubToMqttTransformers = pubSubToMqttTransformers;
        this.backoffConfig = backoffConfig;
        this.publisherOptions = publisherOptions;
        this.subscriberOptions = subscriberOptions;
        this.extensionConfiguration = extensionConfiguration;
    }

    public @NotNull List<PubSubConnectionEntity> getConnections() {
        return connections;
    }

    public @NotNull List<MappingConfig> getMqttToPubSubMappings() {
        return mqttToPubSubMappings;
    }

    public @NotNull List<MappingConfig> getMqttToPubSubTransformers() {
        return mqttToPubSubTransformers;
    }

    public @NotNull List<MappingConfig> getPubSubToMqttMappings() {
        return pubSubToMqttMappings;
    }

    public @NotNull List<MappingConfig> getPubSubToMqttTransformers() {
        return pubSubToMqttTransformers;
    }

    public @NotNull BackoffConfig getBackoffConfig() {
        return backoffConfig;
    }

    public @NotNull PublisherOptions getPublisherOptions() {
        return publisherOptions;
    }

    public @NotNull SubscriberOptions getSubscriberOptions() {
        return subscriberOptions;
    }

    public @NotNull ExtensionConfiguration getExtensionConfiguration() {
        return extensionConfiguration;
    }
}
