/*
 * Builds the runtime Pub/Sub configuration from a configuration entity. parse first indexes the
 * connections by id and the internal options by key. It then creates and initialises every enabled
 * transformer of both directions through the customizations loader. Each enabled transformer and
 * mapping is resolved against the connection index, and the one options map feeds all four option
 * objects. A reference to an unknown connection ends the parse with an IllegalArgumentException,
 * but only after that transformer and all earlier ones have been created and initialised.
 */
package hps.support;

import com.codahale.metrics.MetricRegistry;
import com.hivemq.extensions.google.cloud.pubsub.api.transformers.MqttToPubSubTransformer;
import com.hivemq.extensions.google.cloud.pubsub.api.transformers.PubSubToMqttTransformer;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.EnabledEntity;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.InternalOptionEntity;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.PubSubConfigEntity;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.connection.PubSubConnectionEntity;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.mapping.MappingEntity;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.transformer.CustomSettingEntity;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.transformer.TransformerEntity;

import app.config.loading.ConfigParser;
import hps.config.PubSubConfiguration;
import hps.customization.CustomizationsLoader;
import hps.mapping.MappingConfig;
import hps.options.BackoffConfig;
import hps.options.ExtensionConfiguration;
import hps.options.PublisherOptions;
import hps.options.SubscriberOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns the validated configuration entity into the configuration: the enabled mappings and
 * transformers with their connections, the user's transformers created and initialised.
 */
public class CustomizationsProcessor implements ConfigParser<PubSubConfigEntity, PubSubConfiguration> {

    /**
     * Passed to the init call of each transformer created in parse.
     */
    private final @NotNull MetricRegistry metricRegistry;
    /**
     * Creates transformer instances from the class name in the entity, typed to the interface of
     * their direction.
     */
    private final @NotNull CustomizationsLoader customizationsLoader;

    public CustomizationsProcessor(
            final @NotNull MetricRegistry metricRegistry, final @NotNull CustomizationsLoader customizationsLoader) {
        this.metricRegistry = metricRegistry;
        this.customizationsLoader = customizationsLoader;
    }

    @Override
    public @NotNull PubSubConfiguration parse(final @NotNull PubSubConfigEntity entity) throws Exception {
        // Keyed by id, so with a repeated id the later connection replaces the earlier one in
        // lookups. The full list still goes into the configuration unchanged.
        final Map<String, PubSubConnectionEntity> connections = new HashMap<>();
        entity.getPubSubConnectionEntities().forEach(connection -> connections.put(connection.getId(), connection));
        final Map<String, String> options = new HashMap<>();
        // With a repeated key the last value wins. An empty options list gives an empty map, and
        // the option objects then see no keys.
        for (final InternalOptionEntity option : entity.getInternalOptions()) {
            options.put(option.getKey(), option.getValue());
        }

        final List<MappingConfig> mqttToPubSubTransformers = new ArrayList<>();
        // Disabled transformers are never instantiated. The configs keep the order of the entity
        // list.
        for (final TransformerEntity transformer : enabled(entity.getMqttToPubSubTransformerEntities())) {
            final MqttToPubSubTransformer instance =
                    customizationsLoader.newInstance(transformer.getTransformerClass(), MqttToPubSubTransformer.class);
            // init runs before config checks the connection, so a transformer with an unknown
            // connection is already initialised when the parse throws.
            instance.init(customSettings(transformer), metricRegistry);
            // The transformer entity supplies its own id and connection name and is also stored as
            // the mapping's entity, next to its instance.
            mqttToPubSubTransformers.add(config(transformer.getId(), transformer.getPubSubConnection(), transformer, instance, connections));
        }
        final List<MappingConfig> pubSubToMqttTransformers = new ArrayList<>();
        // Same steps as the other direction, but the instance is created as a
        // PubSubToMqttTransformer.
        for (final TransformerEntity transformer : enabled(entity.getPubSubToMqttTransformerEntities())) {
            final PubSubToMqttTransformer instance =
                    customizationsLoader.newInstance(transformer.getTransformerClass(), PubSubToMqttTransformer.class);
            instance.init(customSettings(transformer), metricRegistry);
            pubSubToMqttTransformers.add(config(transformer.getId(), transformer.getPubSubConnection(), transformer, instance, connections));
        }
        // Mappings are resolved only here, after every transformer has been created, so a mapping
        // with an unknown connection fails after all transformers were initialised.
        return new PubSubConfiguration(entity.getPubSubConnectionEntities(),
                mappings(enabled(entity.getMqttToPubSubMappingEntities()), connections),
                mqttToPubSubTransformers,
                mappings(enabled(entity.getPubSubToMqttMappingEntities()), connections),
                pubSubToMqttTransformers,
                new BackoffConfig(options),
                new PublisherOptions(options),
                new SubscriberOptions(options),
                new ExtensionConfiguration(options));
    }

    /**
     * Keeps the entities whose isEnabled is true, in their order. toList returns an unmodifiable
     * list, and an empty input gives an empty list.
     */
    private static <T extends EnabledEntity> @NotNull List<T> enabled(final @NotNull List<T> entities) {
        return entities.stream().filter(EnabledEntity::isEnabled).toList();
    }

    /**
     * Plain mappings have no transformer, so each config gets null in its place.
     */
    private static @NotNull List<MappingConfig> mappings(
            final @NotNull List<? extends MappingEntity> mappings,
            final @NotNull Map<String, PubSubConnectionEntity> connections) {
        final List<MappingConfig> configs = new ArrayList<>();
        for (final MappingEntity mapping : mappings) {
            configs.add(config(mapping.getId(), mapping.getPubSubConnection(), mapping, null, connections));
        }
        return configs;
    }

    /**
     * Resolves the connection name to its entity. For example, id "m" naming connection "x" when
     * only "c" exists throws "'m' refers to the unknown Google Cloud Pub/Sub connection 'x'."
     */
    private static @NotNull MappingConfig config(
            final @NotNull String id,
            final @NotNull String connectionId,
            final @NotNull EnabledEntity entity,
            final @Nullable Object transformer,
            final @NotNull Map<String, PubSubConnectionEntity> connections) {
        final PubSubConnectionEntity connection = connections.get(connectionId);
        if (connection == null) {
            throw new IllegalArgumentException("'" + id + "' refers to the unknown Google Cloud Pub/Sub connection '" + connectionId + "'.");
        }
        return new MappingConfig(id, connection, entity, transformer);
    }

    /**
     * Maps each custom setting name to its value; a repeated name keeps the last value. A
     * transformer with no settings gets an empty map.
     */
    private static @NotNull Map<String, String> customSettings(final @NotNull TransformerEntity transformer) {
        final Map<String, String> settings = new HashMap<>();
        for (final CustomSettingEntity setting : transformer.getCustomSettingEntities()) {
            settings.put(setting.getName(), setting.getValue());
        }
        return settings;
    }
}
