/*
 * Pairs a Pub/Sub topic name with its finished PubsubMessage. It is the concrete outbound message
 * type that the mapping helper casts to in order to reach the message it publishes.
 */
package hps.model;

import com.google.pubsub.v1.PubsubMessage;
import com.hivemq.extensions.google.cloud.pubsub.api.model.OutboundPubSubMessage;

import org.jetbrains.annotations.NotNull;

public class OutboundPubSubMessageImpl implements OutboundPubSubMessage {

    private final @NotNull String topicName;
    private final @NotNull PubsubMessage message;

    public OutboundPubSubMessageImpl(final @NotNull String topicName, final @NotNull PubsubMessage message) {
        this.topicName = topicName;
        this.message = message;
    }

    @Override
    public @NotNull String getTopicName() {
        return topicName;
    }

    public @NotNull PubsubMessage getMessage() {
        return message;
    }
}
