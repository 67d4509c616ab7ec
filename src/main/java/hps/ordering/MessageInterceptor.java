package hps.ordering;

import org.jetbrains.annotations.NotNull;

/**
 * Told of each message's ordering key before the message is sent to Google Cloud Pub/Sub.
 */
public interface MessageInterceptor {

    void beforeSend(final @NotNull String orderingKey);
}
