/*
 * Prefixes a message with the label and a colon when a label is given, and returns it unchanged
 * otherwise; label 'a' and message 'b' give 'a: b'.
 */
package app.config.loading;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Prefixes log messages with the loader's label.
 */
final class LogMessages {

    private LogMessages() {
    }

    static @NotNull String format(final @NotNull String message, final @Nullable String label) {
        return label == null ? message : label + ": " + message;
    }
}
