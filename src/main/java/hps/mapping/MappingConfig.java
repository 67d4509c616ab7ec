/*
 * Holds one enabled mapping or transformer together with its connection and optional user
 * transformer, and turns MQTT publishes into queued Pub/Sub messages. Instances are immutable:
 * bind returns a copy that carries the helper and the publisher lookup, and only such a bound copy
 * can convert messages, by passing itself to the helper. The accessors read from the entity by
 * casting it to the entity kind expected for that direction.
 */
package hps.mapping;

import com.google.cloud.pubsub.v1.Publisher;
import com.hivemq.extension.sdk.api.packets.publish.PublishPacket;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.EnabledEntity;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.connection.PubSubConnectionEntity;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.mapping.MqttToPubSubMappingEntity;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.mapping.PubSubSubscriptionEntity;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.mapping.PubSubToMqttMappingEntity;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.transformer.MqttToPubSubTransformerEntity;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.transformer.PubSubToMqttTransformerEntity;

import hps.exception.MessageDropException;
import hps.publisher.PublisherKey;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One enabled mapping or transformer of either direction: its entity, its connection and, for a
 * transformer, the user's instance. An MQTT to Pub/Sub config turns publishes into messages once
 * it is bound to the helper and the publishers.
 */
public class MappingConfig {

    private final @NotNull String id;
    private final @NotNull PubSubConnectionEntity connection;
    private final @NotNull EnabledEntity entity;
    /**
     * Stored as Object; the code here never calls it and only hands it out through getTransformer.
     */
    private final @Nullable Object transformer;
    /**
     * The helper and the publisher lookup are both null until bind, and toMessages needs both.
     */
    private final @Nullable MappingHelper helper;
    private final @Nullable Function<PublisherKey, Publisher> publishers;

    public MappingConfig(
            final @NotNull String id,
            final @NotNull PubSubConnectionEntity connection,
            final @NotNull EnabledEntity entity,
            final @Nullable Object transformer) {
        // A config made here is unbound; it can be read but not used to convert publishes.
        this(id, connection, entity, transformer, null, null);
    }

    private MappingConfig(
            final @NotNull String id,
            final @NotNull PubSubConnectionEntity connection,
            final @NotNull EnabledEntity entity,
            final @Nullable Object transformer,
            final @Nullable MappingHelper helper,
            final @Nullable Function<PublisherKey, Publisher> publishers) {
        this.id = id;
        this.connection = connection;
        this.entity = entity;
        this.transformer = transformer;
        this.helper = helper;
        this.publishers = publishers;
    }

    public @NotNull MappingConfig bind(
            final @NotNull MappingHelper helper, final @NotNull Function<PublisherKey, Publisher> publishers) {
        // The receiver is left unchanged, so an unbound config shared elsewhere stays unbound.
        return new MappingConfig(id, connection, entity, transformer, helper, publishers);
    }

    /**
     * One queued message per Pub/Sub topic that the publish goes to.
     */
    public @NotNull ConcurrentLinkedQueue<QueuedMessage> toMessages(final @NotNull PublishPacket publish)
            throws MessageDropException {
        if (helper == null || publishers == null) {
            throw new IllegalStateException("The mapping '" + id + "' is not bound to publishers");
        }
        // The helper receives this config, so it sees the id, entity and transformer of the bound
        // copy.
        return helper.toMessages(this, publish, publishers);
    }

    public @NotNull String getId() {
        return id;
    }

    public @NotNull String getProjectId() {
        return connection.getProjectId();
    }

    public @NotNull PubSubConnectionEntity getConnection() {
        return connection;
    }

    public @NotNull EnabledEntity getEntity() {
        return entity;
    }

    public @Nullable Object getTransformer() {
        return transformer;
    }

    public @NotNull List<String> getMqttTopicFilters() {
        // Valid only for MQTT to Pub/Sub entries; any other entity kind fails the cast with a
        // ClassCastException.
        return entity instanceof MqttToPubSubMappingEntity ?
                ((MqttToPubSubMappingEntity) entity).getMqttTopicFilters() :
                ((MqttToPubSubTransformerEntity) entity).getMqttTopicFilters();
    }

    public @NotNull List<String> getSubscriptions() {
        // Valid only for Pub/Sub to MQTT entries, under the same cast rule.
        final List<PubSubSubscriptionEntity> subscriptions = entity instanceof PubSubToMqttMappingEntity ?
                ((PubSubToMqttMappingEntity) entity).getPubSubSubscriptionEntities() :
                ((PubSubToMqttTransformerEntity) entity).getPubSubSubscriptionEntities();
        // Names are deduplicated in first-seen order, so a, b, a gives a, b; the returned list is
        // unmodifiable.
        return subscriptions.stream().map(PubSubSubscriptionEntity::getName).distinct().toList();
    }
}
