package hps.tracking;

import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.NotNull;

/**
 * Counts the MQTT messages whose forwarding has started and not yet ended.
 */
public class InFlightTracker {

    /**
     * Atomic, so starts and ends on different threads lose no update. The count is only right if
     * each increment gets exactly one decrement.
     */
    private final @NotNull AtomicLong count = new AtomicLong();

    public void increment() {
        count.incrementAndGet();
    }

    public void decrement() {
        count.decrementAndGet();
    }

    public long inFlightCount() {
        return count.get();
    }
}
