/*
 * Keeps an immutable snapshot of the latest configuration's counts per kind and its load time.
 * Each update replaces the snapshot whole, so readers never see a half-written state. A license
 * check swaps in the check context and keeps the rest.
 */
package hps.support;

import app.config.loading.ConfigObserver;
import hps.common.LicenseCheckContext;
import hps.config.PubSubConfiguration;

import java.time.Instant;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Follows every configuration load: the counts of the configuration in use, when it was loaded,
 * and the failure of the latest load, if it was rejected.
 */
public class ConfigHealthState implements ConfigObserver<PubSubConfiguration> {

    /**
     * Holds null only until the constructor's first update.
     */
    private final @NotNull AtomicReference<Snapshot> state = new AtomicReference<>();

    public ConfigHealthState(final @NotNull PubSubConfiguration configuration) {
        // Seeding from the initial configuration means snapshot and onLicenseCheck always find a
        // value.
        onConfigurationUpdated(configuration);
    }

    @Override
    public void onConfigurationUpdated(final @NotNull PubSubConfiguration configuration) {
        // A new configuration clears the stored license context and records the current time as an
        // ISO-8601 string.
        state.set(new Snapshot(null,
                Instant.now().toString(),
                configuration.getMqttToPubSubMappings().size(),
                configuration.getMqttToPubSubTransformers().size(),
                configuration.getPubSubToMqttMappings().size(),
                configuration.getPubSubToMqttTransformers().size()));
    }

    @Override
    public void onLicenseCheck(final @NotNull LicenseCheckContext context) {
        // updateAndGet may run the lambda again under contention, which only repeats the copy of
        // the fields.
        state.updateAndGet(s -> new Snapshot(context,
                s.reloadedAt,
                s.mqttToPubSubMappingsCount,
                s.mqttToPubSubTransformersCount,
                s.pubSubToMqttMappingsCount,
                s.pubSubToMqttTransformersCount));
    }

    public @NotNull Snapshot snapshot() {
        return state.get();
    }

    public record Snapshot(
            @Nullable LicenseCheckContext lastFailure,
            @NotNull String reloadedAt,
            int mqttToPubSubMappingsCount,
            int mqttToPubSubTransformersCount,
            int pubSubToMqttMappingsCount,
            int pubSubToMqttTransformersCount) {
    }
}
