package hps.logging;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;

/**
 * Limits how often the same error is logged: within one window the first occurrences of a key are
 * logged, the last of them together with a note that the key is muted for the rest of the window.
 */
public class ErrorLogThrottle {

    private static final int MAX_PER_WINDOW = 10;
    private static final @NotNull Duration WINDOW = Duration.ofMinutes(1);

    private final @NotNull Map<String, Window> windows = new ConcurrentHashMap<>();

    public void throttle(
            final @NotNull String key,
            final @NotNull Runnable log,
            final @NotNull BiConsumer<Integer, Duration> onMuted) {
        final long now = System.nanoTime();
        // compute is atomic per key, so concurrent callers get distinct counts. A window starts at
        // the first error of a key, not on the clock. For example, 12 errors within a minute log
        // the first 10, report the mute at the 10th and drop the last two.
        final Window window = windows.compute(key, (k, w) ->
                w == null || now - w.start > WINDOW.toNanos() ? new Window(now, 1) : new Window(w.start, w.count + 1));
        if (window.count <= MAX_PER_WINDOW) {
            log.run();
        }
        // The count equals the limit exactly once per window, so the mute note is given once.
        if (window.count == MAX_PER_WINDOW) {
            onMuted.accept(window.count, WINDOW);
        }
    }

    private record Window(long start, int count) {
    }
}
