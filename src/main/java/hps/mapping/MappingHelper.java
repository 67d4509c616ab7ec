/*
 * Converts in both directions between MQTT publishes and Google Cloud Pub/Sub messages for one
 * mapping config. When the config holds a transformer of the matching kind, the transformer builds
 * the output. Otherwise the mapping entity's topics, attributes, ordering key and publish fields
 * drive it. Each outbound message is paired with a publisher, looked up through a supplied
 * function by connection, Pub/Sub topic and whether an ordering key is set. Builder errors on the
 * mapping path surface as a MessageDropException that carries a notification type.
 */
package hps.mapping;

import com.google.cloud.pubsub.v1.Publisher;
import com.google.pubsub.v1.PubsubMessage;
import com.hivemq.extension.sdk.api.packets.general.Qos;
import com.hivemq.extension.sdk.api.packets.publish.PayloadFormatIndicator;
import com.hivemq.extension.sdk.api.packets.publish.PublishPacket;
import com.hivemq.extension.sdk.api.services.builders.EnterpriseBuilders;
import com.hivemq.extension.sdk.api.services.builders.publish.EnterprisePublishBuilder;
import com.hivemq.extension.sdk.api.services.publish.Publish;
import com.hivemq.extensions.google.cloud.pubsub.api.model.OutboundPubSubMessage;
import com.hivemq.extensions.google.cloud.pubsub.api.transformers.MqttToPubSubTransformer;
import com.hivemq.extensions.google.cloud.pubsub.api.transformers.PubSubToMqttTransformer;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.mapping.MqttPublishFieldsEntity;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.mapping.MqttToPubSubMappingEntity;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.mapping.PubSubAttributeEntity;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.mapping.PubSubToMqttMappingEntity;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.mapping.PubSubTopicEntity;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.mapping.orderingkey.FixedKeyOrderingKeyEntity;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.mapping.orderingkey.MqttTopicOrderingKeyEntity;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.mapping.orderingkey.OrderingKeyEntity;

import app.pubsub.ListeningPublishBuilder;
import app.pubsub.OutboundPubSubMessageBuilderImpl;
import app.pubsub2.NotificationType;
import hps.exception.MessageDropException;
import hps.model.OutboundPubSubMessageImpl;
import hps.publisher.PublisherKey;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns an MQTT publish into Pub/Sub messages and a Pub/Sub message into MQTT publishes, by a
 * mapping's settings or by its transformer.
 */
public class MappingHelper {

    /**
     * Returns one queued message per outbound message, in the order the transformer or mapping
     * produced them; an empty list gives an empty queue.
     */
    public @NotNull ConcurrentLinkedQueue<QueuedMessage> toMessages(
            final @NotNull MappingConfig config,
            final @NotNull PublishPacket publish,
            final @NotNull Function<PublisherKey, Publisher> publishers) throws MessageDropException {
        // A transformer gets a supplier so it can build any number of messages for the config's
        // project; any other config is cast to a mapping entity, and that cast throws if the
        // entity is of another type.
        final List<OutboundPubSubMessage> messages = config.getTransformer() instanceof MqttToPubSubTransformer ?
                ((MqttToPubSubTransformer) config.getTransformer()).transform(publish,
                        () -> new OutboundPubSubMessageBuilderImpl(config.getProjectId())) :
                fromMapping((MqttToPubSubMappingEntity) config.getEntity(), config.getProjectId(), publish);
        final ConcurrentLinkedQueue<QueuedMessage> queue = new ConcurrentLinkedQueue<>();
        for (final OutboundPubSubMessage outbound : messages) {
            // The cast relies on every outbound message being an OutboundPubSubMessageImpl, which
            // is how the raw PubsubMessage is reached.
            final PubsubMessage message = ((OutboundPubSubMessageImpl) outbound).getMessage();
            // Ordered and unordered messages to the same topic get different keys: for example, a
            // message with ordering key "a" and one with none, both on topic "t", go through two
            // separate publishers.
            final PublisherKey key = new PublisherKey(config.getConnection(),
                    outbound.getTopicName(),
                    !message.getOrderingKey().isEmpty());
            queue.add(new QueuedMessage(outbound.getTopicName(), message, publishers.apply(key)));
        }
        return queue;
    }

    /**
     * Builds one message per distinct Pub/Sub topic of the mapping, all sharing the MQTT payload
     * and the configured attributes; a failure on any topic discards the messages built so far and
     * throws.
     */
    private static @NotNull List<OutboundPubSubMessage> fromMapping(
            final @NotNull MqttToPubSubMappingEntity mapping,
            final @NotNull String projectId,
            final @NotNull PublishPacket publish) throws MessageDropException {
        // A publish without a payload is sent as an empty message rather than failing.
        final ByteBuffer payload = publish.getPayload().orElse(ByteBuffer.allocate(0));
        // Insertion order follows the configuration, and a repeated attribute key keeps its last
        // value.
        final Map<String, String> attributes = new LinkedHashMap<>();
        for (final PubSubAttributeEntity attribute : mapping.getPubSubAttributeEntities()) {
            // An attribute without a value is sent with the empty string.
            attributes.put(attribute.getKey(), Objects.requireNonNullElse(attribute.getValue(), ""));
        }
        final List<OutboundPubSubMessage> messages = new ArrayList<>();
        // distinct uses the entities' equals, so a topic listed twice yields one message.
        for (final PubSubTopicEntity topic : mapping.getPubSubTopicEntities().stream().distinct().toList()) {
            try {
                // Each builder reads a duplicate of the buffer, so its position moves
                // independently and every topic gets the full payload.
                final OutboundPubSubMessageBuilderImpl builder = new OutboundPubSubMessageBuilderImpl(projectId)
                        .setTopicName(topic.getName())
                        .setDataFromBuffer(payload.duplicate())
                        .addAttributes(attributes);
                // An empty ordering key means none: the builder is left without one, and
                // toMessages then picks an unordered publisher.
                final String orderingKey = orderingKey(topic.getOrderingKeyEntity(), publish.getTopic());
                if (!orderingKey.isEmpty()) {
                    builder.setOrderingKey(orderingKey);
                }
                messages.add(builder.build());
            } catch (final IllegalArgumentException | IllegalStateException e) {
                // The notification type depends only on the exception text: a message containing
                // "size" is reported as REQUEST_SIZE_EXCEEDED, any other as MESSAGE_NOT_FORWARDED.
                throw new MessageDropException(
                        "The MQTT message cannot be sent to Google Cloud Pub/Sub: " + e.getMessage(),
                        e.getMessage().contains("size") ?
                                NotificationType.REQUEST_SIZE_EXCEEDED :
                                NotificationType.MESSAGE_NOT_FORWARDED,
                        e);
            }
        }
        return messages;
    }

    /**
     * Chooses the ordering key from the topic's setting: with the MQTT topic type and a publish to
     * "sensors/1" the key is "sensors/1", with a fixed key it is that key's value, and with no
     * entity or another type it is empty.
     */
    private static @NotNull String orderingKey(final @Nullable OrderingKeyEntity entity, final @NotNull String mqttTopic) {
        if (entity == null) {
            return "";
        } else if (entity.getType() instanceof MqttTopicOrderingKeyEntity) {
            return mqttTopic;
        } else if (entity.getType() instanceof FixedKeyOrderingKeyEntity) {
            return ((FixedKeyOrderingKeyEntity) entity.getType()).getValue();
        }
        return "";
    }

    /**
     * The MQTT publishes of a Pub/Sub message: one per MQTT topic of a mapping, or those that the
     * transformer built.
     */
    public @NotNull List<Publish> toPublishes(final @NotNull MappingConfig config, final @NotNull PubsubMessage message) {
        final List<Publish> publishes = new ArrayList<>();
        // The transformer builds publishes through the supplied builders, whose listener appends
        // each one to the list; the list is returned once transform returns.
        if (config.getTransformer() instanceof PubSubToMqttTransformer) {
            ((PubSubToMqttTransformer) config.getTransformer()).transform(message,
                    () -> new ListeningPublishBuilder(EnterpriseBuilders.publishBuilder(), publishes::add));
            return publishes;
        }
        final PubSubToMqttMappingEntity mapping = (PubSubToMqttMappingEntity) config.getEntity();
        // A mapping without publish fields uses a default-constructed entity, so the QoS and the
        // optional fields come from its defaults.
        final MqttPublishFieldsEntity fields =
                Objects.requireNonNullElseGet(mapping.getMqttPublishFieldsEntity(), MqttPublishFieldsEntity::new);
        // Repeated MQTT topics are dropped, so each distinct topic gets exactly one publish.
        for (final String topic : mapping.getMqttTopics().stream().distinct().toList()) {
            final EnterprisePublishBuilder builder = EnterpriseBuilders.publishBuilder();
            // The payload is a read-only view of the Pub/Sub data, shared by all publishes of the
            // message.
            builder.topic(topic).payload(message.getData().asReadOnlyByteBuffer()).qos(Qos.valueOf(fields.getQos()));
            // Expiry and payload format indicator are set only when configured; otherwise the
            // builder's defaults apply.
            if (fields.getMessageExpiryInterval() != null) {
                builder.messageExpiryInterval(fields.getMessageExpiryInterval());
            }
            if (fields.getPayloadFormatIndicator() != null) {
                builder.payloadFormatIndicator(PayloadFormatIndicator.valueOf(fields.getPayloadFormatIndicator()));
            }
            publishes.add(builder.build());
        }
        return publishes;
    }
}
