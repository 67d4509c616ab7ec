/*
 * Reads the subscriber pull parallelism and flow-control limit from the internal options map once,
 * at construction.
 */
package hps.options;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Flow control of the Google Cloud Pub/Sub subscribers.
 */
public class SubscriberOptions {

    public static final @NotNull String PARALLEL_PULL_COUNT_KEY = "subscriber-parallel-pull-count";
    public static final @NotNull String MAX_OUTSTANDING_MESSAGES_KEY = "subscriber-max-outstanding-messages";

    private final int parallelPullCount;
    private final long maxOutstandingMessages;

    public SubscriberOptions(final @NotNull Map<String, String> internalOptions) {
        // The defaults are 1 parallel pull and 1000 outstanding messages. The pull count is
        // narrowed from long to int, so a value outside the int range wraps.
        parallelPullCount = (int) OptionValues.readLong(internalOptions, PARALLEL_PULL_COUNT_KEY, 1);
        maxOutstandingMessages = OptionValues.readLong(internalOptions, MAX_OUTSTANDING_MESSAGES_KEY, 1000);
    }

    public int getParallelPullCount() {
        return parallelPullCount;
    }

    public long getMaxOutstandingMessages() {
        return maxOutstandingMessages;
    }
}
