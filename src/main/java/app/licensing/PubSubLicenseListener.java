/*
 * Tracks the platform license and three flags that decide which license status messages get logged
 * when a configuration is applied or a license check fails. onCompletion polls the license
 * service. Only when the license differs from the stored one does it record the change and call
 * the completion listener. onConfigurationUpdated and onLicenseCheck each read and clear the
 * license-changed flag, so one change affects only the next message. All state sits in atomics, so
 * the callbacks read and reset flags without locks.
 */
package app.licensing;

import com.hivemq.extension.sdk.api.services.admin.LicenseEdition;
import com.hivemq.platform.sdk.api.services.licensing.PlatformLicenseInformation;
import com.hivemq.platform.sdk.api.services.licensing.PlatformLicenseService;

import hps.common.LicenseCheckContext;
import hps.config.PubSubConfiguration;
import hps.license.limit.LicenseLimit;
import app.config.loading.CompletionListener;
import app.config.loading.ConfigObserver;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PubSubLicenseListener implements ConfigObserver<PubSubConfiguration> {

    private static final @NotNull Logger LOG = LoggerFactory.getLogger(PubSubLicenseListener.class);

    /**
     * The license seen last. The constructor seeds it and onCompletion swaps it; it is read for
     * the edition check and the feature limits.
     */
    private final @NotNull AtomicReference<PlatformLicenseInformation> licenseInformation = new AtomicReference<>();
    /**
     * Set when onCompletion sees a different license. The next onConfigurationUpdated or
     * onLicenseCheck reads and clears it to choose its wording.
     */
    private final @NotNull AtomicBoolean licenseChanged = new AtomicBoolean();
    /**
     * Armed by markConfigurationChanged and cleared only by onConfigurationUpdated.
     */
    private final @NotNull AtomicBoolean configurationChanged = new AtomicBoolean();
    /**
     * Starts true, so onLicenseCheck can tell whether the first check failed. Either outcome callback
     * clears it.
     */
    private final @NotNull AtomicBoolean initialLicenseCheck = new AtomicBoolean(true);

    private final @NotNull PlatformLicenseService licenseService;

    /**
     * The license is fetched here so that the first onCompletion has a stored value to compare
     * against.
     */
    public PubSubLicenseListener(final @NotNull PlatformLicenseService licenseService) {
        licenseInformation.set(licenseService.getLicenseInformation());
        this.licenseService = licenseService;
    }

    @Override
    public void onCompletion(final @NotNull CompletionListener completionListener) {
        final var newLicenseInformation = licenseService.getLicenseInformation();
        // Save the current license and check if it was different before
        if (!licenseInformation.getAndSet(newLicenseInformation).equals(newLicenseInformation)) {
            licenseChanged.set(true);
            completionListener.onComplete();
        }
    }

    public @NotNull PlatformLicenseInformation getLicenseInformation() {
        return licenseInformation.get();
    }

    /**
     * Only calls to this method arm the messages. Without one, onConfigurationUpdated and
     * onLicenseCheck log no status message at all.
     */
    public void markConfigurationChanged() {
        configurationChanged.set(true);
    }

    /**
     * Runs after a configuration is applied. The license-changed flag is cleared even when nothing
     * is printed, so a leftover change never affects a later message.
     */
    @Override
    public void onConfigurationUpdated(final @NotNull PubSubConfiguration configuration) {
        // Indicate the license was fine in case of an initial update
        initialLicenseCheck.set(false);

        // Print a message indicating the license limit was exceeded, but now the extension is fine again
        final boolean wasLicenseChanged = licenseChanged.getAndSet(false);
        // Logs only if markConfigurationChanged was called since the last update.
        // wasLicenseChanged picks whether the fix is credited to the license or to the
        // configuration.
        if (configurationChanged.getAndSet(false)) {
            if (wasLicenseChanged) {
                LOG.info(
                        "HiveMQ Enterprise Google Cloud Pub/Sub Extension: License information updated successfully, all license issues are resolved.");
            } else {
                LOG.info(
                        "HiveMQ Enterprise Google Cloud Pub/Sub Extension: Configuration updated successfully, all license issues are resolved.");
            }
        }

        final var license = licenseInformation.get();
        if (license.getEdition() == LicenseEdition.STARTER) {
            // If the license edition is only Starter,
            // we log which features are going to be enabled
            // by the configuration taken into account the license,
            // no need to log otherwise.
            logEnabledFeatures(configuration, license);
        }
    }

    /**
     * Runs when a check fails, and logs only while the configuration-changed flag is set. The
     * first check ever gives the plain error. A check after a license change says the previous
     * license stays in use, and any other says the previous configuration stays in use.
     */
    @Override
    public void onLicenseCheck(final @NotNull LicenseCheckContext context) {
        // Reset the initial check flag, remembering whether this was the initial check
        final boolean initialCheck = initialLicenseCheck.getAndSet(false);
        final boolean wasLicenseChanged = licenseChanged.getAndSet(false);

        // get rather than getAndSet leaves the flag armed, so the next successful
        // onConfigurationUpdated still reports that the issues are resolved.
        if (configurationChanged.get()) {
            if (initialCheck) {
                LOG.error(
                        "HiveMQ Enterprise Google Cloud Pub/Sub Extension: You configured features that are not included in your " +
                                "license. Please acquire a license that includes the configured features or adjust your " +
                                "configuration.");
            } else if (wasLicenseChanged) {
                LOG.error("HiveMQ Enterprise Google Cloud Pub/Sub Extension: You configured features that are not included in your " +
                        "license. Please acquire a license that includes the configured features or adjust your " +
                        "configuration.\nThe extension uses the previous license until you resolve the issue. If " +
                        "you restart the extension without resolving the issue, it will not work.");
            } else {
                LOG.error("HiveMQ Enterprise Google Cloud Pub/Sub Extension: You configured features that are not included in your " +
                        "license. Please acquire a license that includes the configured features or adjust your " +
                        "configuration.\nThe extension uses the previous configuration until you resolve the issue. If " +
                        "you restart the extension without resolving the issue, it will not work.");
            }
        }
    }

    /**
     * Builds one info message: a header, then one line per feature list pairing the configured
     * count with the LicenseLimit value for this license. For example, 2 mappings with a limit of
     * 5 add a line ending in 2 of 5 mqtt-to-pubsub-mappings.
     */
    private void logEnabledFeatures(final @NotNull PubSubConfiguration configuration,
                                    final @NotNull PlatformLicenseInformation license) {
        final StringBuilder sb = new StringBuilder();
        sb.append("HiveMQ Enterprise Google Cloud Pub/Sub Extension: You are using the following features of your HiveMQ license:");
        appendFeatureCount(sb,
                configuration.getMqttToPubSubMappings(),
                LicenseLimit.MQTT_TO_PUBSUB_MAPPINGS.getLimit(license),
                "mqtt-to-pubsub-mappings");
        appendFeatureCount(sb,
                configuration.getMqttToPubSubTransformers(),
                LicenseLimit.MQTT_TO_PUBSUB_TRANSFORMERS.getLimit(license),
                "mqtt-to-pubsub-transformers");
        appendFeatureCount(sb,
                configuration.getPubSubToMqttMappings(),
                LicenseLimit.PUBSUB_TO_MQTT_MAPPINGS.getLimit(license),
                "pubsub-to-mqtt-mappings");
        appendFeatureCount(sb,
                configuration.getPubSubToMqttTransformers(),
                LicenseLimit.PUBSUB_TO_MQTT_TRANSFORMERS.getLimit(license),
                "pubsub-to-mqtt-transformers");
        LOG.info(sb.toString());
    }

    private void appendFeatureCount(final @NotNull StringBuilder sb,
                                    final @Nullable List<?> featureList,
                                    final long maxCount,
                                    final @NotNull String readableName) {
        // A null list counts as zero, so a missing section prints 0 of its limit.
        final int currentCount = featureList != null ? featureList.size() : 0;
        sb.append("\n\t- ")
                .append(currentCount)
                .append(" of ")
                .append(maxCount)
                .append(" ")
                .append(readableName)
                .append(".");
    }
}
