/*
 * Represents a validation outcome in which a null message means valid and any message means
 * invalid.
 */
package hps.validation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The outcome of a validation: valid, or invalid with a message.
 */
public final class ValidationResult {

    /**
     * One shared instance serves every success, since a success holds no message and no state.
     */
    private static final @NotNull ValidationResult SUCCESS = new ValidationResult(null);

    private final @Nullable String message;

    private ValidationResult(final @Nullable String message) {
        this.message = message;
    }

    public static @NotNull ValidationResult success() {
        return SUCCESS;
    }

    public static @NotNull ValidationResult failure(final @NotNull String message) {
        return new ValidationResult(message);
    }

    public boolean isValid() {
        return message == null;
    }

    public @Nullable String getMessage() {
        return message;
    }
}
