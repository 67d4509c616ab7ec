package hps.exception;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A message that cannot be forwarded and is dropped, with the notification that tells of it.
 */
public class MessageDropException extends Exception {

    /**
     * Any enum constant can serve; the caller chooses which notification reports the drop.
     */
    private final @NotNull Enum<?> notification;

    public MessageDropException(
            final @NotNull String reason, final @NotNull Enum<?> notification, final @Nullable Throwable cause) {
        // The cause is null when no exception led to the drop.
        super(reason, cause);
        this.notification = notification;
    }

    public @NotNull Enum<?> getNotification() {
        return notification;
    }
}
