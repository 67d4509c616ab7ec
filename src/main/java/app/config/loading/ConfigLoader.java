package app.config.loading;

import java.net.URL;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * Loads a configuration file entity and turns it into the target configuration type.
 * Instances are created through {@link ConfigLoader#builder}.
 *
 * @see ConfigObserver
 */
public interface ConfigLoader<C> {

    /**
     * The file entity type E is read first and then turned into the target type C.
     */
    static <E, C> @NotNull Builder<E, C> builder(
            final @NotNull Class<E> fileEntityClass,
            final @NotNull Class<C> targetClass
    ) {
        return new ConfigLoaderImpl.BuilderImpl<>(fileEntityClass, targetClass);
    }

    /**
     * Completes with the configuration once it has been loaded and converted.
     */
    @NotNull CompletableFuture<@NotNull C> loadAsync();

    void reload();

    void addObserver(final @NotNull ConfigObserver<C> observer);

    /**
     * Set one source, via a string path, a path supplier or a URL, plus any observers, validator
     * and parser before build.
     */
    interface Builder<E, C> {

        @NotNull Builder<E, C> fromString(final @NotNull String filepath);

        @NotNull Builder<E, C> fromPathSupplier(final @NotNull Supplier<@NotNull Path> supplier);

        @NotNull Builder<E, C> fromUrl(final @NotNull URL url);

        /**
         * The label of log messages and of the archive.
         */
        @NotNull Builder<E, C> withName(final @NotNull String name);

        /**
         * The XML schema that the file is checked against while it is read.
         */
        @NotNull Builder<E, C> withSchema(final @NotNull URL schema);

        @NotNull Builder<E, C> withObserver(final @NotNull ConfigObserver<C> configObserver);

        @NotNull Builder<E, C> withValidator(final @NotNull ConfigValidator<E> configValidator);

        @NotNull Builder<E, C> withParser(final @NotNull ConfigParser<E, C> configParser);

        /**
         * Opens a nested stage for load options; its finish returns to this builder.
         */
        @NotNull ConfigStage<E, C> toStage();

        /**
         * Opens a nested stage for archive settings; its finish returns to this builder.
         */
        @NotNull ArchiveStage<E, C> toArchive();

        @NotNull ConfigLoader<C> build();

    }

    interface ConfigStage<E, C> {

        @NotNull ConfigStage<E, C> withRetry();

        /**
         * Returns to the builder.
         */
        @NotNull Builder<E, C> finish();

    }

    interface ArchiveStage<E, C> {

        @NotNull ArchiveStage<E, C> withDefaults();

        @NotNull ArchiveStage<E, C> withFolder(final @NotNull Path path);

        /**
         * Returns to the builder.
         */
        @NotNull Builder<E, C> finish();

    }

}
