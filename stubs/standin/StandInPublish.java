/* Stand-in for the broker's MQTT publish and its publish builder, written from the callers in this project. */
package standin;

import com.hivemq.extension.sdk.api.packets.general.Qos;
import com.hivemq.extension.sdk.api.packets.publish.PayloadFormatIndicator;
import com.hivemq.extension.sdk.api.packets.publish.PublishPacket;
import com.hivemq.extension.sdk.api.services.builders.publish.EnterprisePublishBuilder;
import com.hivemq.extension.sdk.api.services.publish.EnterprisePublish;
import com.hivemq.extension.sdk.api.services.publish.Publish;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class StandInPublish implements EnterprisePublish, PublishPacket {

    private final String topic;
    private final Qos qos;
    private final boolean retain;
    private final ByteBuffer payload;
    private final Long messageExpiryInterval;
    private final PayloadFormatIndicator payloadFormatIndicator;
    private final Map<String, String> userProperties;

    private StandInPublish(final Builder builder) {
        topic = builder.topic;
        qos = builder.qos;
        retain = builder.retain;
        payload = builder.payload;
        messageExpiryInterval = builder.messageExpiryInterval;
        payloadFormatIndicator = builder.payloadFormatIndicator;
        userProperties = Map.copyOf(builder.userProperties);
    }

    /** An MQTT publish as a client sends it to the broker. */
    public StandInPublish(final String topic, final Qos qos, final byte[] payload) {
        this(new Builder().topic(topic).qos(qos).payload(ByteBuffer.wrap(payload)));
    }

    @Override
    public String getTopic() {
        return topic;
    }

    @Override
    public Qos getQos() {
        return qos;
    }

    @Override
    public boolean getRetain() {
        return retain;
    }

    @Override
    public Optional<ByteBuffer> getPayload() {
        return Optional.ofNullable(payload).map(ByteBuffer::asReadOnlyBuffer);
    }

    @Override
    public Optional<Long> getMessageExpiryInterval() {
        return Optional.ofNullable(messageExpiryInterval);
    }

    @Override
    public Optional<PayloadFormatIndicator> getPayloadFormatIndicator() {
        return Optional.ofNullable(payloadFormatIndicator);
    }

    public String payloadAsString() {
        return payload == null ? "" : StandardCharsets.UTF_8.decode(payload.duplicate()).toString();
    }

    @Override
    public String toString() {
        return "topic=" + topic + " qos=" + qos.getQosNumber() + " retain=" + retain + " payload=" + payloadAsString() +
                " message-expiry-interval=" + messageExpiryInterval + " payload-format-indicator=" +
                payloadFormatIndicator + (userProperties.isEmpty() ? "" : " user-properties=" + userProperties);
    }

    public static final class Builder implements EnterprisePublishBuilder {

        private String topic;
        private Qos qos = Qos.AT_MOST_ONCE;
        private boolean retain;
        private ByteBuffer payload;
        private Long messageExpiryInterval;
        private PayloadFormatIndicator payloadFormatIndicator;
        private final Map<String, String> userProperties = new LinkedHashMap<>();

        @Override
        public Builder fromPublish(final Publish publish) {
            topic = publish.getTopic();
            qos = publish.getQos();
            retain = publish.getRetain();
            payload = publish.getPayload().orElse(null);
            messageExpiryInterval = publish.getMessageExpiryInterval().orElse(null);
            payloadFormatIndicator = publish.getPayloadFormatIndicator().orElse(null);
            return this;
        }

        @Override
        public Builder fromPublish(final PublishPacket publishPacket) {
            // In this stub, copying from a PublishPacket takes only topic, QoS and payload and
            // leaves retain, expiry, format indicator and properties as they were, whereas the
            // HiveMQ builder copies all the packet's values.
            topic = publishPacket.getTopic();
            qos = publishPacket.getQos();
            payload = publishPacket.getPayload().orElse(null);
            return this;
        }

        @Override
        public Builder qos(final Qos qos) {
            this.qos = qos;
            return this;
        }

        @Override
        public Builder retain(final boolean retain) {
            this.retain = retain;
            return this;
        }

        @Override
        public Builder topic(final String topic) {
            this.topic = topic;
            return this;
        }

        @Override
        public Builder payloadFormatIndicator(final PayloadFormatIndicator payloadFormatIndicator) {
            this.payloadFormatIndicator = payloadFormatIndicator;
            return this;
        }

        @Override
        public Builder messageExpiryInterval(final long messageExpiryInterval) {
            this.messageExpiryInterval = messageExpiryInterval;
            return this;
        }

        @Override
        public Builder responseTopic(final String responseTopic) {
            // In this stub, response topic, correlation data and content type become user
            // properties, with correlation data decoded as UTF-8 text, unlike HiveMQ, which sets
            // them as their own MQTT 5 properties.
            return userProperty("response-topic", responseTopic);
        }

        @Override
        public Builder correlationData(final ByteBuffer correlationData) {
            return userProperty("correlation-data", StandardCharsets.UTF_8.decode(correlationData.duplicate()).toString());
        }

        @Override
        public Builder contentType(final String contentType) {
            return userProperty("content-type", contentType);
        }

        @Override
        public Builder payload(final ByteBuffer payload) {
            this.payload = payload;
            return this;
        }

        @Override
        public Builder userProperty(final String name, final String value) {
            // A map keeps one value per name, so a repeated name overwrites the earlier value
            // here, whereas MQTT 5 user properties may repeat a name.
            userProperties.put(name, value);
            return this;
        }

        @Override
        public Builder publishAttribute(final String attributeId, final ByteBuffer value) {
            // In this stub, a publish attribute becomes a user property holding its value decoded
            // as UTF-8.
            return userProperty(attributeId, StandardCharsets.UTF_8.decode(value.duplicate()).toString());
        }

        @Override
        public StandInPublish build() {
            if (topic == null) {
                throw new IllegalStateException("The topic must be set");
            }
            return new StandInPublish(this);
        }
    }
}
