package hps.mapping;

import com.google.api.core.ApiFuture;
import com.google.cloud.pubsub.v1.Publisher;
import com.google.pubsub.v1.PubsubMessage;

import org.jetbrains.annotations.NotNull;

/**
 * A message waiting to be sent to one Pub/Sub topic through the publisher of its connection.
 */
public class QueuedMessage {

    private final @NotNull String topic;
    private final @NotNull PubsubMessage message;
    private final @NotNull Publisher publisher;

    public QueuedMessage(final @NotNull String topic, final @NotNull PubsubMessage message, final @NotNull Publisher publisher) {
        this.topic = topic;
        this.message = message;
        this.publisher = publisher;
    }

    /**
     * Each call hands the message to the publisher again, so every try of a message calls this
     * once.
     */
    public @NotNull ApiFuture<String> publish() {
        return publisher.publish(message);
    }

    /**
     * A failed message with an ordering key pauses that key in the publisher; this lets later
     * messages of the key go out again.
     */
    public void markFailed() {
        // An unkeyed message pauses nothing, so there is nothing to resume.
        if (!message.getOrderingKey().isEmpty()) {
            publisher.resumePublish(message.getOrderingKey());
        }
    }

    public @NotNull String getTopic() {
        return topic;
    }

    public @NotNull String getOrderingKey() {
        return message.getOrderingKey();
    }
}
