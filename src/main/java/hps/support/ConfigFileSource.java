/*
 * Resolves the configuration file path against the extension home folder on each call; for a home
 * of /opt/ext this gives /opt/ext/conf/config.xml.
 */
package hps.support;

import java.nio.file.Path;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * The configuration file conf/config.xml under the extension home folder.
 */
public class ConfigFileSource implements Supplier<@NotNull Path> {

    private final @NotNull Path extensionHomeFolder;

    public ConfigFileSource(final @NotNull Path extensionHomeFolder) {
        this.extensionHomeFolder = extensionHomeFolder;
    }

    @Override
    public @NotNull Path get() {
        return extensionHomeFolder.resolve("conf").resolve("config.xml");
    }
}
