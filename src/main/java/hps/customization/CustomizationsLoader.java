/*
 * Loads a named class from the jars in a folder, checks it against the expected type and returns a
 * new instance made through its no-argument constructor.
 */
package hps.customization;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the user's transformer classes from the jars in the customizations folder. Each call
 * reads the folder again, so a reload sees jars added in the meantime.
 */
public class CustomizationsLoader {

    private final @NotNull Path folder;

    public CustomizationsLoader(final @NotNull Path folder) {
        this.folder = folder;
    }

    public <T> @NotNull T newInstance(final @NotNull String className, final @NotNull Class<T> type) throws Exception {
        final List<URL> jars = new ArrayList<>();
        // listFiles returns null when the folder is missing or cannot be read; then no jars are
        // added, and the class can only come from the parent loader.
        final File[] files = folder.toFile().listFiles((dir, name) -> name.endsWith(".jar"));
        if (files != null) {
            for (final File file : files) {
                jars.add(toUrl(file));
            }
        }
        // The parent is the loader of the expected type, so the type that the loaded class
        // implements is the same Class object that is checked below.
        final ClassLoader classLoader = new URLClassLoader(jars.toArray(URL[]::new), type.getClassLoader());
        final Class<?> loaded;
        try {
            loaded = Class.forName(className, true, classLoader);
        } catch (final ClassNotFoundException e) {
            throw new ClassNotFoundException("The transformer class '" + className + "' was not found in '" + folder + "'.", e);
        }
        if (!type.isAssignableFrom(loaded)) {
            throw new IllegalArgumentException("The transformer class '" + className + "' does not implement " + type.getSimpleName() + ".");
        }
        return type.cast(loaded.getDeclaredConstructor().newInstance());
    }

    private static @NotNull URL toUrl(final @NotNull File file) throws MalformedURLException {
        return file.toURI().toURL();
    }
}
