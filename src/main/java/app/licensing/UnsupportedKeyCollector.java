/*
 * Fills a map from the internal options, records every key passed to get whether or not it is
 * present, and reports as unsupported each option key that get never received. The report only
 * means something after all reads are done. Example: options a and b followed by get("a") leave
 * {b}.
 */
package app.licensing;

import com.hivemq.extensions.google.cloud.pubsub.config.entity.InternalOptionEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

/**
 * The internal options as a map that records which keys were read; a key that nothing read is
 * unsupported.
 */
class UnsupportedKeyCollector extends HashMap<String, String> {

    private final @NotNull Set<Object> readKeys = new TreeSet<>();

    UnsupportedKeyCollector(final @NotNull List<InternalOptionEntity> internalOptionEntities) {
        internalOptionEntities.forEach(option -> put(option.getKey(), option.getValue()));
    }

    @Override
    public String get(final Object key) {
        readKeys.add(key);
        return super.get(key);
    }

    boolean hasUnsupportedKeys() {
        return !getUnsupportedKeys().isEmpty();
    }

    @NotNull Set<String> getUnsupportedKeys() {
        final Set<String> unsupported = new TreeSet<>(keySet());
        unsupported.removeAll(readKeys);
        return unsupported;
    }
}
