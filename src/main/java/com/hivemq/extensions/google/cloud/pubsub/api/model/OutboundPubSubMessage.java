package com.hivemq.extensions.google.cloud.pubsub.api.model;

import org.jetbrains.annotations.NotNull;

/**
 * A message built for a Google Cloud Pub/Sub topic.
 */
public interface OutboundPubSubMessage {

    /**
     * The topic the message is sent to, as set on the builder.
     */
    @NotNull String getTopicName();
}
