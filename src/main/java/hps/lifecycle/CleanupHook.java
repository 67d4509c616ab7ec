/*
 * Schedules the publisher cache's maintenance once a minute on the cleanup executor and cancels it
 * again; the cache's own expiry settings decide what each run evicts.
 */
package hps.lifecycle;

import com.github.benmanes.caffeine.cache.Cache;
import com.google.cloud.pubsub.v1.Publisher;

import hps.publisher.PublisherKey;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Starts and ends the periodic cleanup of the publisher cache, which evicts (and so shuts down)
 * the publishers that were not used for a while.
 */
public class CleanupHook {

    private static final long CLEANUP_INTERVAL_SECONDS = 60;

    private final @NotNull Cache<PublisherKey, Publisher> publisherCache;
    private final @NotNull ScheduledExecutorService cleanupExecutor;
    private @Nullable ScheduledFuture<?> cleanup;

    public CleanupHook(
            final @NotNull Cache<PublisherKey, Publisher> publisherCache,
            final @NotNull ScheduledExecutorService cleanupExecutor) {
        this.publisherCache = publisherCache;
        this.cleanupExecutor = cleanupExecutor;
    }

    /**
     * The first run comes 60 seconds after start, and each later one 60 seconds after the previous
     * run ends, so runs never overlap.
     */
    public synchronized void onStart() {
        cleanup = cleanupExecutor.scheduleWithFixedDelay(publisherCache::cleanUp,
                CLEANUP_INTERVAL_SECONDS,
                CLEANUP_INTERVAL_SECONDS,
                TimeUnit.SECONDS);
    }

    public synchronized void onStop() {
        if (cleanup != null) {
            // Passing false lets a run already in progress finish, so a publisher being shut down
            // is not interrupted.
            cleanup.cancel(false);
            cleanup = null;
        }
    }
}
