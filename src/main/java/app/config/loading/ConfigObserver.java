package app.config.loading;

import hps.common.LicenseCheckContext;

import org.jetbrains.annotations.NotNull;

/**
 * Receives configurations from a {@link ConfigLoader}.
 *
 * @see ConfigLoader.Builder#withObserver(ConfigObserver) register as an observer
 * @see CompletionListener
 */
public interface ConfigObserver<C> {

    /**
     * Called with each newly produced configuration.
     */
    void onConfigurationUpdated(final @NotNull C newConfig);

    /**
     * Optional hooks; the defaults ignore completion, license checks and failures.
     */
    default void onCompletion(final @NotNull CompletionListener listener) {
        // do nothing
    }

    default void onLicenseCheck(final @NotNull LicenseCheckContext context) {
        // do nothing
    }

    default void onFailure(final @NotNull ConfigTarget<C> target) {
        // do nothing
    }

}
