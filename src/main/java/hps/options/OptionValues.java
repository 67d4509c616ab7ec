package hps.options;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

final class OptionValues {

    private OptionValues() {
    }

    /**
     * The number under the key, or the default when the key is absent or not a number.
     */
    static long readLong(final @NotNull Map<String, String> options, final @NotNull String key, final long defaultValue) {
        final String value = options.get(key);
        try {
            // Surrounding whitespace is ignored, so " 250 " reads as 250. Negative numbers pass
            // through.
            return value == null ? defaultValue : Long.parseLong(value.trim());
        } catch (final NumberFormatException e) {
            return defaultValue;
        }
    }
}
