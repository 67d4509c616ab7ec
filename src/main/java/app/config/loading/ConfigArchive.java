/*
 * Keeps timestamped copies of a configuration file in an archive folder. The constructor prepares
 * the folder once and fixes whether archiving is enabled. Each archive call then copies the given
 * file in, unless the newest archived file already holds the same bytes.
 */
package app.config.loading;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Optional;

import org.apache.commons.lang3.time.FastDateFormat;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ConfigArchive {

    private static final @NotNull Logger logger = LoggerFactory.getLogger(ConfigArchive.class);

    /**
     * FastDateFormat is thread-safe, so every archive shares this one instance; the pattern gives
     * names to the second.
     */
    private static final @NotNull FastDateFormat dateFormat = FastDateFormat.getInstance("yyyyMMdd-HHmmss");

    private final @NotNull File folder;
    private final @Nullable String label;
    /**
     * Decided only in the constructor; if the folder disappears later, archive does not recreate
     * it.
     */
    private final boolean enabled;

    public ConfigArchive(final @NotNull Path path, final @Nullable String label) {
        this.folder = path.toFile();
        this.label = label;
        this.enabled = this.ensureFolder();
    }

    /**
     * Returns whether archiving can go ahead. A plain file sitting at the folder path is deleted
     * first. The folder is then made with mkdir, which creates only the last path level, so its
     * parent must already exist.
     */
    private boolean ensureFolder() {

        if (folder.isFile()) {
            if (!folder.delete()) {
                logger.warn(LogMessages.format(
                        "The configuration archive folder is a file, not able to delete the file '{}'. Archiving is disabled.",
                        label), folder.getAbsolutePath());
                return false;
            } else {
                logger.debug(LogMessages.format(
                        "The configuration archive folder is a file, deleting the file '{}'.",
                        label), folder.getAbsolutePath());
            }
        }

        if (!folder.exists()) {
            logger.debug(LogMessages.format("Creating configuration archive Folder '{}'", label), folder.getAbsolutePath());
            if (!folder.mkdir()) {
                logger.warn(LogMessages.format("Could not create configuration archive folder '{}'. Archiving is disabled.", label), folder.getAbsolutePath());
                return false;
            }
            logger.trace(LogMessages.format("Created configuration Archive folder '{}'.", label), folder.getAbsolutePath());
        }
        return true;
    }

    public void archive(final @NotNull File file) throws IOException {
        if (!enabled)
            return;

        // listFiles returns null when the path is not a readable directory; the duplicate check is
        // then skipped and the copy is still attempted.
        final File[] files = folder.listFiles();
        if (files != null) {
            // skip archiving if the newest archived file already has the same content
            final Optional<File> latest = Arrays.stream(files)
                    .filter(File::isFile)
                    .max(Comparator.comparing(File::lastModified));
            if (latest.isPresent() && Files.equal(latest.get(), file))
                return;
        }
        final String timestamp = dateFormat.format(new Date());
        final File archived = new File(folder, timestamp + "-configuration.xml");
        Files.copy(file, archived);
        logger.debug(LogMessages.format("Archived configuration to {}/{}.", label), folder.getAbsolutePath(), archived.getName());
    }
}
