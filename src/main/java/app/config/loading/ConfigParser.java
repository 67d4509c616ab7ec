package app.config.loading;

import org.jetbrains.annotations.NotNull;

/**
 * Turns a validated file entity into the target configuration; a thrown exception rejects it.
 */
public interface ConfigParser<E, C> {

    /**
     * Called only after validation passed, on the loader's single thread.
     */
    @NotNull C parse(final @NotNull E entity) throws Exception;

}
