/*
 * Serves as the HiveMQ extension entry point. extensionStart() builds a config loader for the
 * extension home folder and blocks on the first load. It then passes the loaded configuration and
 * the platform services to PubSubInjector to obtain a PubSubExtensionController, and starts it.
 * Any failure prevents startup with a reason instead of propagating. extensionStop() stops the
 * controller if one was created. The public constructor takes its services from the SDK's static
 * accessors, while the package-private one accepts them directly.
 */
package com.hivemq.extensions.google.cloud.pubsub;

import com.codahale.metrics.MetricRegistry;
import com.google.common.annotations.VisibleForTesting;
import com.hivemq.extension.sdk.api.ExtensionMain;
import com.hivemq.extension.sdk.api.parameter.ExtensionStartInput;
import com.hivemq.extension.sdk.api.parameter.ExtensionStartOutput;
import com.hivemq.extension.sdk.api.parameter.ExtensionStopInput;
import com.hivemq.extension.sdk.api.parameter.ExtensionStopOutput;
import com.hivemq.extension.sdk.api.services.EnterpriseServices;
import com.hivemq.extension.sdk.api.services.Services;
import com.hivemq.extension.sdk.api.services.consumer.ConsumerService;
import com.hivemq.extension.sdk.api.services.controlcenter.ControlCenterService;
import com.hivemq.extension.sdk.api.services.publish.PublishService;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.PubSubConfigEntity;
import com.hivemq.platform.sdk.api.services.PlatformServices;
import com.hivemq.platform.sdk.api.services.health.PlatformHealthService;
import com.hivemq.platform.sdk.api.services.licensing.PlatformLicenseService;

import hps.config.PubSubConfiguration;
import hps.customization.CustomizationsLoader;
import hps.injection.PubSubInjector;
import hps.io.IoComponent;
import app.config.loading.ConfigLoader;
import hps.mapping.MappingHelper;
import hps.support.ConfigFileSource;
import hps.support.CustomizationsProcessor;
import app.licensing.PubSubConfigValidator;
import app.licensing.PubSubLicenseListener;

import java.nio.file.Path;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PubSubExtensionMain implements ExtensionMain {

    private static final @NotNull Logger logger = LoggerFactory.getLogger(PubSubExtensionMain.class);

    private final @NotNull MetricRegistry metricRegistry;
    private final @NotNull PublishService publishService;
    private final @NotNull IoComponent ioComponent;
    private final @NotNull ConsumerService consumerService;
    private final @NotNull MappingHelper helper;
    private final @NotNull ControlCenterService controlCenterService;
    private final @NotNull PlatformLicenseService platformLicenseService;
    private final @NotNull PlatformHealthService platformHealthService;

    /**
     * Assigned only after the injector builds it, so it stays null when the configuration fails to
     * load or injection fails, and extensionStop() then does nothing. Because it is assigned
     * before start() runs, a failed start() leaves it set, and extensionStop() later calls stop()
     * on that same instance again.
     */
    private @Nullable PubSubExtensionController controller;

    /**
     * Resolves each collaborator from the SDK service accessors at construction time, and creates
     * new IoComponent and MappingHelper instances for this extension.
     */
    public PubSubExtensionMain() {
        this(
                Services.metricRegistry(),
                Services.publishService(),
                new IoComponent(),
                EnterpriseServices.consumerService(),
                new MappingHelper(),
                EnterpriseServices.controlCenterService(),
                PlatformServices.platformLicenseService(),
                PlatformServices.platformHealthService()
        );
    }

    /**
     * Takes every collaborator as an argument so each can be replaced, for example by a test
     * double. It does nothing beyond storing them.
     */
    @VisibleForTesting
    PubSubExtensionMain(
            final @NotNull MetricRegistry metricRegistry,
            final @NotNull PublishService publishService,
            final @NotNull IoComponent ioComponent,
            final @NotNull ConsumerService consumerService,
            final @NotNull MappingHelper helper,
            final @NotNull ControlCenterService controlCenterService,
            final @NotNull PlatformLicenseService platformLicenseService,
            final @NotNull PlatformHealthService platformHealthService) {
        this.metricRegistry = metricRegistry;
        this.publishService = publishService;
        this.ioComponent = ioComponent;
        this.consumerService = consumerService;
        this.helper = helper;
        this.controlCenterService = controlCenterService;
        this.platformLicenseService = platformLicenseService;
        this.platformHealthService = platformHealthService;
    }

    @Override
    public void extensionStart(
            final @NotNull ExtensionStartInput extensionStartInput,
            final @NotNull ExtensionStartOutput extensionStartOutput) {
        // The outer catch takes any Throwable, so a failure anywhere below ends in
        // preventExtensionStartup with the throwable's message instead of escaping. This includes
        // an InterruptedException from waiting on the load.
        try {

            // Define where we load the configuration from
            final Path extensionHomeFolder = extensionStartInput.getExtensionInformation()
                    .getExtensionHomeFolder()
                    .toPath();
            final ConfigLoader<PubSubConfiguration> configLoader = createConfigLoader(extensionHomeFolder);

            final PubSubConfiguration config;
            try {
                // Blocks until the first load completes. On an ExecutionException, startup is
                // prevented with the message of its cause rather than of the wrapper, and the
                // method returns before any controller exists.
                config = configLoader.loadAsync().get();
            } catch (ExecutionException e) {
                extensionStartOutput.preventExtensionStartup(e.getCause().getMessage());
                // reload() is called on the loader before returning; it is the same call that
                // stop() makes first when shutting down.
                configLoader.reload();
                return;
            }

            // Each part of the loaded configuration is handed to the injector separately along
            // with the services. The loader itself is passed too, so the controller can register
            // its health state as an observer.
            controller = PubSubInjector.builder()
                    .extensionHomeFolder(extensionHomeFolder)
                    .configLoader(configLoader)
                    .connections(config.getConnections())
                    .mqttToPubSubMappings(config.getMqttToPubSubMappings())
                    .pubSubToMqttMappings(config.getPubSubToMqttMappings())
                    .mqttToPubSubTransformers(config.getMqttToPubSubTransformers())
                    .pubSubToMqttTransformers(config.getPubSubToMqttTransformers())
                    .metricRegistry(metricRegistry)
                    .consumerService(consumerService)
                    .mappingHelper(helper)
                    .publishService(publishService)
                    .ioComponent(ioComponent)
                    .controlCenterService(controlCenterService)
                    .platformLicenseService(platformLicenseService)
                    .platformHealthService(platformHealthService)
                    .build()
                    .controller();

            // If this throws, the controller has already run stop() on itself before the exception
            // reaches the catch below.
            controller.start(config);

        } catch (Throwable e) {
            logger.error("{}: Exception thrown at extension start: ",
                    "HiveMQ Enterprise Google Cloud Pub/Sub Extension",
                    e);
            extensionStartOutput.preventExtensionStartup(
                    "Not able to start HiveMQ Enterprise Google Cloud Pub/Sub Extension, reason: " +
                    e.getMessage());
        }
    }

    @Override
    public void extensionStop(
            final @NotNull ExtensionStopInput extensionStopInput,
            final @NotNull ExtensionStopOutput extensionStopOutput) {
        // Any Throwable from stop() is logged and swallowed, so nothing propagates out of
        // extensionStop().
        try {

            if (controller != null) {
                controller.stop();
            }

        } catch (Throwable e) {
            logger.error("{}: Exception thrown at extension stop: ",
                    "HiveMQ Enterprise Google Cloud Pub/Sub Extension",
                    e);
        }
    }


    /**
     * A single PubSubLicenseListener instance is given both to the validator and to the loader as
     * an observer. The schema is read from the classpath resource /config.xsd. If that resource is
     * missing, Objects.requireNonNull throws, and extensionStart() turns this into a prevented
     * startup. Customizations are read from the customizations subfolder, and configurations are
     * archived under config-archive, both inside the extension home folder.
     */
    private @NotNull ConfigLoader<PubSubConfiguration> createConfigLoader(final @NotNull Path extensionHomeFolder) {

        final PubSubLicenseListener licenseListener = new PubSubLicenseListener(platformLicenseService);

        return ConfigLoader.builder(PubSubConfigEntity.class, PubSubConfiguration.class)
                .withName("HiveMQ Enterprise Google Cloud Pub/Sub Extension")
                .fromPathSupplier(new ConfigFileSource(extensionHomeFolder))
                .withSchema(Objects.requireNonNull(PubSubExtensionMain.class.getResource("/config.xsd")))
                .withValidator(new PubSubConfigValidator(licenseListener, extensionHomeFolder))
                .withParser(new CustomizationsProcessor(metricRegistry,
                        new CustomizationsLoader(extensionHomeFolder.resolve("customizations"))))
                .withObserver(licenseListener)
                .toStage()
                .withRetry()
                .finish()
                .toArchive()
                .withDefaults()
                .withFolder(extensionHomeFolder.resolve("config-archive"))
                .finish()
                .build();
    }
}
