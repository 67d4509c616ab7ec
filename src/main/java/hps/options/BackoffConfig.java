/*
 * Reads the retry delay bounds from the internal options map once, at construction.
 */
package hps.options;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The delays between the tries to send an MQTT message to Google Cloud Pub/Sub.
 */
public class BackoffConfig {

    public static final @NotNull String INITIAL_DELAY_KEY = "mqtt-to-pubsub-retry-initial-delay-millis";
    public static final @NotNull String MAX_DELAY_KEY = "mqtt-to-pubsub-retry-max-delay-millis";

    private final long initialDelay;
    private final long maxDelay;

    public BackoffConfig(final @NotNull Map<String, String> internalOptions) {
        // The defaults are 1000 ms for the initial delay and 60000 ms for the maximum; they also
        // apply when a value is present but is not a whole number.
        initialDelay = OptionValues.readLong(internalOptions, INITIAL_DELAY_KEY, 1000);
        maxDelay = OptionValues.readLong(internalOptions, MAX_DELAY_KEY, 60_000);
    }

    public long getInitialDelay() {
        return initialDelay;
    }

    public long getMaxDelay() {
        return maxDelay;
    }
}
