package hps.util;

import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * The number of bytes of the string in UTF-8.
     */
    public static int utf8Length(final @NotNull String value) {
        // Counts encoded bytes, not chars. For example, "ü" is 2 bytes and a supplementary
        // character is 4.
        return value.getBytes(StandardCharsets.UTF_8).length;
    }
}
