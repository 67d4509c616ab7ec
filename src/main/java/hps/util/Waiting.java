package hps.util;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.jetbrains.annotations.NotNull;

public final class Waiting {

    private Waiting() {
    }

    /**
     * Checks the condition every interval until it holds or the timeout has passed.
     *
     * @return whether the condition held
     */
    public static boolean until(
            final @NotNull BooleanSupplier condition,
            final long timeout,
            final long interval,
            final @NotNull TimeUnit unit) throws InterruptedException {
        // A zero timeout still checks the condition once.
        final long deadline = System.nanoTime() + unit.toNanos(timeout);
        while (!condition.getAsBoolean()) {
            // Compares the difference rather than the two values, so the check stays right if
            // nanoTime wraps around.
            if (System.nanoTime() - deadline >= 0) {
                return false;
            }
            // The last sleep can overrun the deadline by up to one interval.
            unit.sleep(interval);
        }
        return true;
    }
}
