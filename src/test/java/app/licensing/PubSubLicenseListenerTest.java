package app.licensing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hivemq.extension.sdk.api.services.admin.LicenseEdition;

import hps.common.LicenseCheckContext;
import hps.config.PubSubConfiguration;
import hps.options.BackoffConfig;
import hps.options.ExtensionConfiguration;
import hps.options.PublisherOptions;
import hps.options.SubscriberOptions;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

import standin.StandInBroker;

class PubSubLicenseListenerTest {

    /**
     * Opening text expected from the first logged license failure.
     */
    private static final String FIRST = "not included in your license. Please acquire a license that includes the configured features or adjust your configuration.\n";
    private static final LicenseCheckContext FAILURE = new LicenseCheckContext("Exceeded");
    /**
     * A configuration with no connections, mappings or transformers, and options read from empty
     * maps.
     */
    private static final PubSubConfiguration EMPTY = new PubSubConfiguration(List.of(), List.of(), List.of(), List.of(), List.of(),
            new BackoffConfig(Map.of()), new PublisherOptions(Map.of()), new SubscriberOptions(Map.of()), new ExtensionConfiguration(Map.of()));

    private final StandInBroker.License license = new StandInBroker.License();
    private final PubSubLicenseListener listener = new PubSubLicenseListener(license);

    @Test
    void first_failure_logs_without_a_fallback_note_and_nothing_unless_marked() {
        // Without markConfigurationChanged a failure prints nothing. After the mark, the first
        // failure omits any mention of a previous configuration or license.
        assertEquals("", logged(() -> listener.onLicenseCheck(FAILURE)));
        final PubSubLicenseListener fresh = new PubSubLicenseListener(license);
        fresh.markConfigurationChanged();
        final String log = logged(() -> fresh.onLicenseCheck(FAILURE));
        assertTrue(log.contains(FIRST), log);
        assertFalse(log.contains("previous"), log);
    }

    @Test
    void later_failures_name_what_stays_in_use() {
        // Once a configuration has been accepted, a failure says the previous configuration stays
        // in use.
        listener.onConfigurationUpdated(EMPTY);
        listener.markConfigurationChanged();
        assertTrue(logged(() -> listener.onLicenseCheck(FAILURE)).contains("The extension uses the previous configuration"));

        // After the edition changes and onCompletion has run its callback, a failure names the
        // previous license instead.
        license.setEditionForTest(LicenseEdition.ENTERPRISE);
        final AtomicBoolean completed = new AtomicBoolean();
        listener.onCompletion(() -> completed.set(true));
        assertTrue(completed.get());
        assertTrue(logged(() -> listener.onLicenseCheck(FAILURE)).contains("The extension uses the previous license"));
    }

    @Test
    void resolved_messages_follow_a_marked_change_once() {
        listener.markConfigurationChanged();
        listener.onLicenseCheck(FAILURE);
        // The resolved message follows a marked change with a failure once. A second update
        // without a new mark prints no resolved line.
        assertTrue(logged(() -> listener.onConfigurationUpdated(EMPTY)).contains("Configuration updated successfully, all license issues are resolved."));
        assertFalse(logged(() -> listener.onConfigurationUpdated(EMPTY)).contains("resolved"));

        // When the resolution follows a license completion, the message names the license
        // information. With the enterprise edition, no feature list is printed.
        license.setEditionForTest(LicenseEdition.ENTERPRISE);
        listener.onCompletion(() -> { });
        listener.markConfigurationChanged();
        final String log = logged(() -> listener.onConfigurationUpdated(EMPTY));
        assertTrue(log.contains("License information updated successfully, all license issues are resolved."), log);
        assertFalse(log.contains("features of your HiveMQ license"), log);
    }

    @Test
    void starter_edition_logs_the_features_in_use() {
        final String log = logged(() -> listener.onConfigurationUpdated(EMPTY));
        assertTrue(log.contains("- 0 of 5 mqtt-to-pubsub-mappings.\n\t- 0 of 5 mqtt-to-pubsub-transformers."), log);
    }

    /**
     * Routes System.err into a UTF-8 buffer with autoflush and restores the old stream in finally,
     * so a throwing action cannot leave the swap in place.
     */
    private static String logged(final Runnable action) {
        final PrintStream err = System.err;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setErr(err);
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
