/*
 * Checks that ConfigArchive writes copies into an archive subfolder and adds no copy when the
 * content equals the newest copy.
 */
package app.config.loading;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigArchiveTest {

    @Test
    void a_copy_equal_to_the_newest_is_skipped(@TempDir final Path folder) throws Exception {
        final File config = folder.resolve("config.xml").toFile();
        Files.writeString(config.toPath(), "<first/>");
        final ConfigArchive archive = new ConfigArchive(folder.resolve("archive"), "test");

        archive.archive(config);
        archive.archive(config);
        assertEquals(1, count(folder));

        // Waits more than a second before changing the content. The new content then adds exactly
        // one copy, and repeating the archive call again adds none.
        Thread.sleep(1100);
        Files.writeString(config.toPath(), "<second/>");
        archive.archive(config);
        archive.archive(config);
        assertEquals(2, count(folder));
    }

    private static int count(final Path folder) {
        // listFiles returns null when the archive folder is missing, so requireNonNull fails the
        // test with an exception instead of counting zero.
        return Objects.requireNonNull(folder.resolve("archive").toFile().listFiles()).length;
    }
}
