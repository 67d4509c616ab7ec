package app.config.loading;

import hps.validation.ValidationResult;

import org.jetbrains.annotations.NotNull;

/**
 * Checks a read file entity before it is parsed.
 */
public interface ConfigValidator<E> {

    /**
     * An invalid result rejects the content; its message ends the error text.
     */
    @NotNull ValidationResult validate(final @NotNull E entity);

}
