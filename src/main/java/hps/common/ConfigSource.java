package hps.common;

import java.nio.file.Path;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * Where a configuration of type C is read from; the path is asked for anew on every read.
 */
public class ConfigSource<C> {

    private final @NotNull Supplier<@NotNull Path> pathSupplier;

    public ConfigSource(final @NotNull Supplier<@NotNull Path> pathSupplier) {
        this.pathSupplier = pathSupplier;
    }

    /**
     * The supplier is called on every read, so a path changed between reads is picked up without a
     * new source.
     */
    public @NotNull Path getPath() {
        return pathSupplier.get();
    }
}
