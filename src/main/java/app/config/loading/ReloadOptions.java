/*
 * Immutable holder of a configuration source with its auto-reload and fail-fast flags. Being a
 * ConfigTarget, it is a type that ConfigObserver.onFailure accepts.
 */
package app.config.loading;

import hps.common.ConfigSource;

import org.jetbrains.annotations.NotNull;

class ReloadOptions<C> implements ConfigTarget<C> {

    private final @NotNull ConfigSource<C> source;
    private final boolean autoReload;
    private final boolean failFast;

    ReloadOptions(final @NotNull ConfigSource<C> source, final boolean autoReload, final boolean failFast) {
        this.source = source;
        this.autoReload = autoReload;
        this.failFast = failFast;
    }

    @NotNull ConfigSource<C> getSource() {
        return source;
    }

    boolean isAutoReload() {
        return autoReload;
    }

}
