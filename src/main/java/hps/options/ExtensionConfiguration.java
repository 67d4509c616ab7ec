package hps.options;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Settings of the whole extension: the Google Cloud Pub/Sub endpoint (host:port, plaintext) that
 * replaces the library's own one.
 */
public class ExtensionConfiguration {

    public static final @NotNull String ENDPOINT_KEY = "pubsub-endpoint";

    private final @Nullable String endpoint;

    public ExtensionConfiguration(final @NotNull Map<String, String> internalOptions) {
        // This is null when the option is absent. The text is taken as given, with no trimming or
        // checking.
        endpoint = internalOptions.get(ENDPOINT_KEY);
    }

    public @Nullable String getEndpoint() {
        return endpoint;
    }
}
