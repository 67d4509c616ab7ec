package hps.credentials;

import com.google.api.gax.core.CredentialsProvider;
import com.google.auth.Credentials;
import com.google.auth.oauth2.GoogleCredentials;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Credentials read from the key file of a service account or a workload identity configuration.
 */
public class KeyFileCredentialsProvider implements CredentialsProvider {

    private final @NotNull File file;

    public KeyFileCredentialsProvider(final @NotNull File file) {
        this.file = file;
    }

    /**
     * A relative path is resolved against the base path, usually the extension home folder.
     */
    public static @NotNull File resolveFile(final @NotNull Path basePath, final @NotNull String path) {
        final File file = new File(path);
        // With base path /opt/ext, "keys/sa.json" becomes /opt/ext/keys/sa.json, while
        // "/etc/sa.json" is used as is.
        return file.isAbsolute() ? file : basePath.resolve(path).toFile();
    }

    @Override
    public @NotNull Credentials getCredentials() throws IOException {
        // The file is read anew on every call, and the stream is closed even when parsing fails.
        try (final InputStream in = new FileInputStream(file)) {
            // The Pub/Sub scope is added so the issued tokens are accepted by that API.
            return GoogleCredentials.fromStream(in)
                    .createScoped("https://www.googleapis.com/auth/pubsub");
        }
    }
}
