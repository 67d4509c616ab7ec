package hps.license.limit;

import com.hivemq.extension.sdk.api.services.admin.LicenseEdition;
import com.hivemq.platform.sdk.api.services.licensing.PlatformLicenseInformation;

import org.jetbrains.annotations.NotNull;

/**
 * The number of enabled entries of each kind that a license allows; only the starter edition is
 * limited.
 */
public enum LicenseLimit {

    /**
     * Each kind is counted and limited on its own, so a starter license allows five of every kind.
     */
    MQTT_TO_PUBSUB_MAPPINGS(5),
    MQTT_TO_PUBSUB_TRANSFORMERS(5),
    PUBSUB_TO_MQTT_MAPPINGS(5),
    PUBSUB_TO_MQTT_TRANSFORMERS(5);

    private final long starterLimit;

    LicenseLimit(final long starterLimit) {
        this.starterLimit = starterLimit;
    }

    public long getLimit(final @NotNull PlatformLicenseInformation license) {
        // Editions other than STARTER get Long.MAX_VALUE, which no count reaches in practice.
        return license.getEdition() == LicenseEdition.STARTER ? starterLimit : Long.MAX_VALUE;
    }
}
