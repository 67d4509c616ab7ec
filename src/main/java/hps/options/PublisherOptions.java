/*
 * Reads the publisher batching limits from the internal options map once, at construction.
 */
package hps.options;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Batching of the Google Cloud Pub/Sub publishers.
 */
public class PublisherOptions {

    public static final @NotNull String BATCH_DELAY_KEY = "publisher-batch-delay-millis";
    public static final @NotNull String BATCH_MESSAGE_COUNT_KEY = "publisher-batch-message-count";

    private final long batchDelayMillis;
    private final long batchMessageCount;

    public PublisherOptions(final @NotNull Map<String, String> internalOptions) {
        // The defaults are a 1 ms batch delay and 100 messages per batch; a missing or non-numeric
        // value falls back to them.
        batchDelayMillis = OptionValues.readLong(internalOptions, BATCH_DELAY_KEY, 1);
        batchMessageCount = OptionValues.readLong(internalOptions, BATCH_MESSAGE_COUNT_KEY, 100);
    }

    public long getBatchDelayMillis() {
        return batchDelayMillis;
    }

    public long getBatchMessageCount() {
        return batchMessageCount;
    }
}
