/*
 * Loads a typed configuration from an XML file on one daemon thread. The file's bytes are read and
 * unmarshalled into the entity class, checked against the schema when one is set. The entity is
 * then validated, parsed into the target type, archived when an archive folder is set, and handed
 * to every observer. loadAsync runs the first load and, with automatic reload, schedules check,
 * which loads again when the bytes differ from the last attempt or an observer sets the completion
 * flag. A failed first load fails the returned future, while a failed later load is only logged,
 * so observers keep the configuration they last received.
 */
package app.config.loading;

import hps.common.ConfigSource;
import hps.common.LicenseCheckContext;
import hps.validation.ValidationResult;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the file entity (checked against the schema), validates it, parses it and archives the
 * file. With automatic reload the source is checked again at a fixed interval and loaded again
 * when its content changed or an observer's completion flag says so.
 */
class ConfigLoaderImpl<E, C> implements ConfigLoader<C> {

    private static final @NotNull Logger logger = LoggerFactory.getLogger(ConfigLoaderImpl.class);

    /**
     * Used both as the delay before the first check and as the pause between the end of one check
     * and the start of the next, in milliseconds.
     */
    static final long CHECK_INTERVAL_MILLIS = 1000;

    private final @NotNull Class<E> entityClass;
    private final @NotNull JAXBContext context;
    private final @Nullable String name;
    private final @Nullable Schema schema;
    private final @NotNull List<ConfigObserver<C>> observers;
    private final @Nullable ConfigValidator<E> validator;
    private final @NotNull ConfigParser<E, C> parser;
    private final @NotNull ReloadOptions<C> options;
    private final @Nullable ConfigArchive archive;
    /**
     * One thread runs the first load and every check one after another, so load, check and
     * lastContent are never used by two threads at once; the daemon flag keeps this thread from
     * holding the JVM open.
     */
    private final @NotNull ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        final Thread thread = new Thread(r, "config-loader");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * The content of the last load attempt, accepted or rejected; only a change of it loads again.
     */
    private byte @Nullable [] lastContent;

    /**
     * Fails when the JAXB context or the schema cannot be built or no parser was set; build turns
     * any such exception into an IllegalStateException.
     */
    private ConfigLoaderImpl(final @NotNull BuilderImpl<E, C> builder, final @NotNull ReloadOptions<C> options)
            throws Exception {
        this.entityClass = builder.fileEntityClass;
        this.context = JAXBContext.newInstance(entityClass);
        this.name = builder.name;
        this.schema = builder.schema == null ? null :
                SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(builder.schema);
        // Copies the builder's observers, so observers added to the builder afterwards do not
        // reach this loader.
        this.observers = new CopyOnWriteArrayList<>(builder.observers);
        this.validator = builder.validator;
        this.parser = Objects.requireNonNull(builder.parser, "A parser must be set");
        this.options = options;
        this.archive = builder.archiveFolder == null ? null : new ConfigArchive(builder.archiveFolder, name);
    }

    /**
     * Returns at once; the first load runs on the executor thread and completes the future with
     * the parsed configuration or with its exception.
     */
    @Override
    public @NotNull CompletableFuture<@NotNull C> loadAsync() {
        final CompletableFuture<C> future = new CompletableFuture<>();
        executor.execute(() -> {
            try {
                notifyCompletion();
                future.complete(load(read()));
                // Reached only when the first load succeeded, so a failed first load schedules no
                // checks; the first check runs one interval after this point.
                if (options.isAutoReload()) {
                    executor.scheduleWithFixedDelay(this::check,
                            CHECK_INTERVAL_MILLIS,
                            CHECK_INTERVAL_MILLIS,
                            TimeUnit.MILLISECONDS);
                }
            } catch (final Throwable e) {
                future.completeExceptionally(e);
            }
        });
        return future;
    }

    /**
     * Ends the automatic reload.
     */
    @Override
    public void reload() {
        // Cancels the scheduled checks and interrupts a check in progress; afterwards the executor
        // accepts no tasks, so a later loadAsync call throws RejectedExecutionException from
        // execute.
        executor.shutdownNow();
    }

    @Override
    public void addObserver(final @NotNull ConfigObserver<C> observer) {
        observers.add(observer);
    }

    /**
     * Example: if the file still holds the bytes of the last attempt and no observer sets the
     * flag, nothing is loaded; once one byte of the file changes, Arrays.equals is false and the
     * file loads again.
     */
    private void check() {
        try {
            final boolean completed = notifyCompletion();
            final byte[] content = read();
            if (completed || !Arrays.equals(content, lastContent)) {
                logger.info(LogMessages.format("Loading the changed configuration.", name));
                load(content);
            }
        } catch (final Exception e) {
            // A failed load has already stored its bytes in lastContent and sent no
            // onConfigurationUpdated, so the same content is not tried again unless an observer
            // sets the flag.
            logger.error("{} The previous configuration stays in use.", e.getMessage());
        }
    }

    /**
     * Tells the observers that a load is due; true when one of them asks for a load anyway.
     */
    private boolean notifyCompletion() {
        final CompletionFlag flag = new CompletionFlag();
        observers.forEach(observer -> observer.onCompletion(flag));
        return flag.isCompleted();
    }

    private byte @NotNull [] read() throws IOException {
        final Path path = options.getSource().getPath();
        try {
            return Files.readAllBytes(path);
        } catch (final IOException e) {
            observers.forEach(observer -> observer.onFailure(options));
            throw new IOException(LogMessages.format("Could not read the configuration file '" + path + "'.", name), e);
        }
    }

    private @NotNull C load(final byte @NotNull [] content) throws Exception {
        // Stored before any parsing, so rejected content is remembered too; without this an
        // invalid file would be parsed and reported again at every interval.
        lastContent = content;
        final C config;
        try {
            final E entity = unmarshal(content);
            final ValidationResult result = validator == null ? ValidationResult.success() : validator.validate(entity);
            if (!result.isValid()) {
                throw new IllegalArgumentException("The configuration is invalid because " + result.getMessage());
            }
            config = parser.parse(entity);
        } catch (final Exception e) {
            // An exception without a message falls back to its toString. Example: with label
            // 'pubsub', an IllegalArgumentException with message 'x' becomes 'pubsub: x'.
            final String message = LogMessages.format(Objects.requireNonNullElse(e.getMessage(), e.toString()), name);
            // Each observer gets the formatted message through onLicenseCheck before the exception
            // is rethrown with the original as its cause.
            observers.forEach(observer -> observer.onLicenseCheck(new LicenseCheckContext(message)));
            throw new Exception(message, e);
        }
        // Archiving runs only after a successful parse, and its failure is logged as a warning
        // without rejecting the configuration.
        if (archive != null) {
            try {
                archive.archive(options.getSource().getPath().toFile());
            } catch (final IOException e) {
                logger.warn(LogMessages.format("Could not archive the configuration: {}", name), e.getMessage());
            }
        }
        observers.forEach(observer -> observer.onConfigurationUpdated(config));
        return config;
    }

    private @NotNull E unmarshal(final byte @NotNull [] content) throws Exception {
        // A new unmarshaller per call, since unmarshallers are not thread-safe while the shared
        // JAXBContext is.
        final Unmarshaller unmarshaller = context.createUnmarshaller();
        unmarshaller.setSchema(schema);
        try {
            return unmarshaller.unmarshal(new StreamSource(new ByteArrayInputStream(content)), entityClass).getValue();
        } catch (final JAXBException e) {
            // The linked exception, when present, holds the underlying parse or schema error, and
            // its message is used instead of the wrapper's.
            final Throwable cause = e.getLinkedException() != null ? e.getLinkedException() : e;
            throw new IllegalArgumentException("The configuration does not match the schema: " + cause.getMessage(), e);
        }
    }

    static class BuilderImpl<E, C> implements Builder<E, C> {

        private final @NotNull Class<E> fileEntityClass;
        private final @NotNull List<ConfigObserver<C>> observers = new CopyOnWriteArrayList<>();
        private @Nullable Supplier<@NotNull Path> pathSupplier;
        private @Nullable String name;
        private @Nullable URL schema;
        private @Nullable ConfigValidator<E> validator;
        private @Nullable ConfigParser<E, C> parser;
        private boolean retry;
        private boolean archiveDefaults;
        private @Nullable Path archiveFolder;

        BuilderImpl(final @NotNull Class<E> fileEntityClass, final @NotNull Class<C> targetClass) {
            this.fileEntityClass = fileEntityClass;
        }

        @Override
        public @NotNull Builder<E, C> fromString(final @NotNull String filepath) {
            // The string becomes a path only when the supplier is called, so a malformed path
            // fails then and not here.
            return fromPathSupplier(() -> Path.of(filepath));
        }

        @Override
        public @NotNull Builder<E, C> fromPathSupplier(final @NotNull Supplier<@NotNull Path> supplier) {
            this.pathSupplier = supplier;
            return this;
        }

        @Override
        public @NotNull Builder<E, C> fromUrl(final @NotNull URL url) {
            // The URL is converted on each supplier call; a URISyntaxException surfaces then as an
            // IllegalArgumentException, and Path.of rejects URIs whose scheme has no installed
            // file system provider.
            return fromPathSupplier(() -> {
                try {
                    return Path.of(url.toURI());
                } catch (final URISyntaxException e) {
                    throw new IllegalArgumentException(e);
                }
            });
        }

        @Override
        public @NotNull Builder<E, C> withName(final @NotNull String name) {
            this.name = name;
            return this;
        }

        @Override
        public @NotNull Builder<E, C> withSchema(final @NotNull URL schema) {
            this.schema = schema;
            return this;
        }

        @Override
        public @NotNull Builder<E, C> withObserver(final @NotNull ConfigObserver<C> configObserver) {
            observers.add(configObserver);
            return this;
        }

        @Override
        public @NotNull Builder<E, C> withValidator(final @NotNull ConfigValidator<E> configValidator) {
            this.validator = configValidator;
            return this;
        }

        @Override
        public @NotNull Builder<E, C> withParser(final @NotNull ConfigParser<E, C> configParser) {
            this.parser = configParser;
            return this;
        }

        @Override
        public @NotNull ConfigStage<E, C> toStage() {
            return new ConfigStage<>() {
                @Override
                public @NotNull ConfigStage<E, C> withRetry() {
                    retry = true;
                    return this;
                }

                @Override
                public @NotNull Builder<E, C> finish() {
                    return BuilderImpl.this;
                }
            };
        }

        @Override
        public @NotNull ArchiveStage<E, C> toArchive() {
            return new ArchiveStage<>() {
                @Override
                public @NotNull ArchiveStage<E, C> withDefaults() {
                    archiveDefaults = true;
                    return this;
                }

                @Override
                public @NotNull ArchiveStage<E, C> withFolder(final @NotNull Path path) {
                    archiveFolder = path;
                    return this;
                }

                @Override
                public @NotNull Builder<E, C> finish() {
                    return BuilderImpl.this;
                }
            };
        }

        @Override
        public @NotNull ConfigLoader<C> build() {
            // A missing source fails here with a NullPointerException outside the try below,
            // whereas a missing parser fails in the constructor and is wrapped.
            final ConfigSource<C> source = new ConfigSource<>(Objects.requireNonNull(pathSupplier, "A source must be set"));
            // By default the archive lies beside the folder of the configuration file.
            if (archiveDefaults && archiveFolder == null) {
                // Example: for the absolute path /opt/app/conf/config.xml the parent is
                // /opt/app/conf, and its sibling /opt/app/config-archive becomes the folder.
                archiveFolder = source.getPath().toAbsolutePath().getParent().resolveSibling("config-archive");
            }
            try {
                return new ConfigLoaderImpl<>(this, new ReloadOptions<>(source, retry, !retry));
            } catch (final Exception e) {
                throw new IllegalStateException(LogMessages.format("Could not build the configuration loader.", name), e);
            }
        }
    }
}
