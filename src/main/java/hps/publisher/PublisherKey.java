package hps.publisher;

import com.hivemq.extensions.google.cloud.pubsub.config.entity.connection.PubSubConnectionEntity;

import org.jetbrains.annotations.NotNull;

/**
 * Identifies a cached publisher: the connection, the topic and whether message ordering is on.
 */
public record PublisherKey(@NotNull PubSubConnectionEntity connection, @NotNull String topic, boolean ordering) {
}
