package com.hivemq.extensions.google.cloud.pubsub.api.transformers;

import com.codahale.metrics.MetricRegistry;
import com.google.pubsub.v1.PubsubMessage;
import com.hivemq.extension.sdk.api.services.builders.publish.EnterprisePublishBuilder;

import java.util.Map;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * Implemented by a user class (named in a pubsub-to-mqtt-transformer) that turns each message of
 * its subscriptions into MQTT publishes.
 */
public interface PubSubToMqttTransformer {

    /**
     * Called once, before the first transform, with the transformer's custom settings.
     */
    default void init(final @NotNull Map<String, String> customSettings, final @NotNull MetricRegistry metricRegistry) {
    }

    /**
     * Each publish built with a builder from the supplier is sent, then the message is
     * acknowledged; an exception sends nothing and leaves the message unacknowledged.
     */
    void transform(@NotNull PubsubMessage message, @NotNull Supplier<EnterprisePublishBuilder> publishBuilders);
}
