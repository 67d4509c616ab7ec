package com.hivemq.extensions.google.cloud.pubsub.api.builders;

import com.hivemq.extensions.google.cloud.pubsub.api.model.OutboundPubSubMessage;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Builds a message for a Google Cloud Pub/Sub topic. Each setter checks its value and throws an
 * IllegalArgumentException when Google Cloud Pub/Sub would refuse it.
 */
public interface OutboundPubSubMessageBuilder {

    /**
     * Required: build throws IllegalStateException without a topic name.
     */
    @NotNull OutboundPubSubMessageBuilder topicName(@NotNull String topicName);

    /**
     * Data may be left out only when at least one attribute is set.
     */
    @NotNull OutboundPubSubMessageBuilder data(@NotNull ByteBuffer data);

    @NotNull OutboundPubSubMessageBuilder data(byte @NotNull [] data);

    @NotNull OutboundPubSubMessageBuilder data(@NotNull String data);

    @NotNull OutboundPubSubMessageBuilder data(@NotNull String data, @NotNull Charset charset);

    /**
     * Attributes alone are enough for build to succeed without any data.
     */
    @NotNull OutboundPubSubMessageBuilder attribute(@NotNull String key, @NotNull String value);

    @NotNull OutboundPubSubMessageBuilder attributes(@NotNull Map<String, String> attributes);

    @NotNull OutboundPubSubMessageBuilder orderingKey(@NotNull String key);

    /**
     * @throws IllegalStateException when the topic name, or both data and attributes, are missing,
     *                               or the request would be too large
     */
    @NotNull OutboundPubSubMessage build();
}
