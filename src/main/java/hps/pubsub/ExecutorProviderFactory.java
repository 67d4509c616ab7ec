package hps.pubsub;

import com.google.api.gax.core.ExecutorProvider;
import com.google.api.gax.core.FixedExecutorProvider;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the Google Pub/Sub clients their executors: the shared publisher and subscriber executors,
 * and a system executor for the subscribers' lease handling that it makes itself.
 */
public class ExecutorProviderFactory {

    private final @NotNull ScheduledExecutorService publisherExecutor;
    private final @NotNull ScheduledExecutorService subscriberExecutor;
    private @Nullable ScheduledExecutorService systemExecutor;

    public ExecutorProviderFactory(
            final @NotNull ScheduledExecutorService publisherExecutor,
            final @NotNull ScheduledExecutorService subscriberExecutor) {
        this.publisherExecutor = publisherExecutor;
        this.subscriberExecutor = subscriberExecutor;
    }

    public @NotNull ExecutorProvider publisherExecutorProvider() {
        return FixedExecutorProvider.create(publisherExecutor);
    }

    public @NotNull ExecutorProvider subscriberExecutorProvider() {
        return FixedExecutorProvider.create(subscriberExecutor);
    }

    public synchronized @NotNull ExecutorProvider systemExecutorProvider() {
        if (systemExecutor == null) {
            systemExecutor = Executors.newScheduledThreadPool(2, runnable -> {
                final Thread thread = new Thread(runnable, "pubsub-subscriber-system");
                thread.setDaemon(true);
                return thread;
            });
        }
        return FixedExecutorProvider.create(systemExecutor);
    }

    /**
     * Frees the executor that this factory made; the shared executors are stopped by their owner.
     */
    public synchronized void release() {
        if (systemExecutor != null) {
            systemExecutor.shutdownNow();
            systemExecutor = null;
        }
    }
}
