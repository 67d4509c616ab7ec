package hps.pubsub;

import com.google.api.gax.core.ExecutorProvider;
import com.google.api.gax.core.FixedExecutorProvider;
import com.google.api.gax.core.InstantiatingExecutorProvider;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the Google Pub/Sub clients their executors: each publisher its own (closed when the
 * publisher shuts down, so that its publishes in flight complete), the subscribers the shared
 * subscriber executor and a system executor for their lease handling that this factory makes.
 */
public class ExecutorProviderFactory {

    /**
     * Each publisher gets its own pool of this size, so 10 publishers use 20 threads.
     */
    private static final int PUBLISHER_THREADS = 2;

    private final @NotNull ScheduledExecutorService subscriberExecutor;
    private @Nullable ScheduledExecutorService systemExecutor;

    public ExecutorProviderFactory(final @NotNull ScheduledExecutorService subscriberExecutor) {
        this.subscriberExecutor = subscriberExecutor;
    }

    /**
     * A new provider on every call. Its executor is closed by the publisher that uses it, unlike
     * the fixed providers below.
     */
    public @NotNull ExecutorProvider publisherExecutorProvider() {
        return InstantiatingExecutorProvider.newBuilder().setExecutorThreadCount(PUBLISHER_THREADS).build();
    }

    public @NotNull ExecutorProvider subscriberExecutorProvider() {
        // A fixed provider does not shut the shared executor down when a subscriber closes.
        return FixedExecutorProvider.create(subscriberExecutor);
    }

    public synchronized @NotNull ExecutorProvider systemExecutorProvider() {
        // Made once, on first use, and shared by all subscribers. Synchronisation keeps concurrent
        // first calls from making two pools.
        if (systemExecutor == null) {
            systemExecutor = Executors.newScheduledThreadPool(2, runnable -> {
                final Thread thread = new Thread(runnable, "pubsub-subscriber-system");
                // Daemon threads do not keep the JVM running.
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
            // Running tasks are interrupted. Resetting the field lets a later call make a new
            // pool.
            systemExecutor.shutdownNow();
            systemExecutor = null;
        }
    }
}
