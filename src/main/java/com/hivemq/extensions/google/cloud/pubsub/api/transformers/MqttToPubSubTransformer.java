package com.hivemq.extensions.google.cloud.pubsub.api.transformers;

import com.codahale.metrics.MetricRegistry;
import com.hivemq.extension.sdk.api.packets.publish.PublishPacket;
import com.hivemq.extensions.google.cloud.pubsub.api.builders.OutboundPubSubMessageBuilder;
import com.hivemq.extensions.google.cloud.pubsub.api.model.OutboundPubSubMessage;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * Implemented by a user class (named in an mqtt-to-pubsub-transformer) that turns each MQTT
 * publish matching its topic filters into Google Cloud Pub/Sub messages.
 */
public interface MqttToPubSubTransformer {

    /**
     * Called once, before the first transform, with the transformer's custom settings.
     */
    default void init(final @NotNull Map<String, String> customSettings, final @NotNull MetricRegistry metricRegistry) {
    }

    /**
     * @param builders gives a new builder on each call, for the project of the transformer's connection
     * @return the messages to send; an exception forwards nothing for this publish
     */
    @NotNull List<OutboundPubSubMessage> transform(
            @NotNull PublishPacket publish, @NotNull Supplier<OutboundPubSubMessageBuilder> builders);
}
