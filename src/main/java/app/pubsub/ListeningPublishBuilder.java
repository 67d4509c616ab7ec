/*
 * Wraps an enterprise publish builder so that every publish it builds is also handed to a
 * callback. Each setter, whether reached through the two builder interfaces or through its apply
 * method, forwards the value to the delegate. It then returns this wrapper rather than the
 * delegate's result, so a fluent chain stays on the wrapper until build. build lets the delegate
 * create the publish, passes it to the consumer and returns it.
 */
package app.pubsub;

import com.hivemq.extension.sdk.api.packets.general.Qos;
import com.hivemq.extension.sdk.api.packets.publish.PayloadFormatIndicator;
import com.hivemq.extension.sdk.api.packets.publish.PublishPacket;
import com.hivemq.extension.sdk.api.services.builder.PublishBuilder;
import com.hivemq.extension.sdk.api.services.builders.publish.EnterprisePublishBuilder;
import com.hivemq.extension.sdk.api.services.publish.EnterprisePublish;
import com.hivemq.extension.sdk.api.services.publish.Publish;

import java.nio.ByteBuffer;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/// Consumes the publish built by the original PublishBuilder
public class ListeningPublishBuilder implements PublishBuilder, EnterprisePublishBuilder {
    /**
     * Holds all publish state. The wrapper stores none itself and performs no checks, so any
     * validation of the values is the delegate's.
     */
    private final @NotNull EnterprisePublishBuilder delegate;
    /**
     * Called once per build call, with the publish the delegate just built.
     */
    private final @NotNull Consumer<EnterprisePublish> publishConsumer;

    /**
     * Both arguments are stored as given. Because the wrapper adds no state, calling build twice
     * calls the consumer twice.
     */
    public ListeningPublishBuilder(
            final @NotNull EnterprisePublishBuilder delegate, final @NotNull Consumer<EnterprisePublish> publishConsumer) {
        this.delegate = delegate;
        this.publishConsumer = publishConsumer;
    }

    /**
     * The apply methods return the concrete wrapper type, so code holding the wrapper can chain
     * calls without casting back from the interface type.
     */
    @NotNull
    public ListeningPublishBuilder applyPacket(@NotNull final PublishPacket publishPacket) {
        // The delegate's return value is dropped on purpose. If a chain continued on it, a later
        // build would skip the consumer.
        delegate.fromPublish(publishPacket);
        return this;
    }

    @NotNull
    public ListeningPublishBuilder applyPublish(@NotNull final Publish publish) {
        delegate.fromPublish(publish);
        return this;
    }

    @NotNull
    public ListeningPublishBuilder applyQos(@NotNull final Qos qos) {
        delegate.qos(qos);
        return this;
    }

    @NotNull
    public ListeningPublishBuilder applyRetain(final boolean retain) {
        delegate.retain(retain);
        return this;
    }

    @NotNull
    public ListeningPublishBuilder applyTopic(@NotNull final String topic) {
        delegate.topic(topic);
        return this;
    }

    @NotNull
    public ListeningPublishBuilder applyPayloadFormatIndicator(
            @Nullable final PayloadFormatIndicator payloadFormatIndicator) {
        delegate.payloadFormatIndicator(payloadFormatIndicator);
        return this;
    }

    @NotNull
    public ListeningPublishBuilder applyMessageExpiryInterval(final long messageExpiryInterval) {
        delegate.messageExpiryInterval(messageExpiryInterval);
        return this;
    }

    @NotNull
    public ListeningPublishBuilder applyResponseTopic(@Nullable final String responseTopic) {
        delegate.responseTopic(responseTopic);
        return this;
    }

    @NotNull
    public ListeningPublishBuilder applyCorrelationData(@Nullable final ByteBuffer correlationData) {
        delegate.correlationData(correlationData);
        return this;
    }

    @NotNull
    public ListeningPublishBuilder applyContentType(@Nullable final String contentType) {
        delegate.contentType(contentType);
        return this;
    }

    @NotNull
    public ListeningPublishBuilder applyPayload(@NotNull final ByteBuffer payload) {
        delegate.payload(payload);
        return this;
    }

    @NotNull
    public ListeningPublishBuilder applyUserProperty(@NotNull final String name, @NotNull final String value) {
        delegate.userProperty(name, value);
        return this;
    }

    @NotNull
    public ListeningPublishBuilder applyPublishAttribute(
            @NotNull final String attributeId, @NotNull final ByteBuffer value) {
        delegate.publishAttribute(attributeId, value);
        return this;
    }


    /**
     * The consumer runs before the return. If it throws, the exception leaves build and the caller
     * never receives the publish, although the delegate already built it.
     */
    @Override
    public @NotNull EnterprisePublish build() {
        final EnterprisePublish publish = delegate.build();
        // Called synchronously on the building thread, so the consumer sees the publish before the
        // caller does.
        publishConsumer.accept(publish);
        return publish;
    }

    /**
     * These overrides let callers that know only the interface types use the wrapper. Each
     * forwards to its apply method and widens the returned wrapper to EnterprisePublishBuilder.
     */
    @Override
    public @NotNull EnterprisePublishBuilder publishAttribute(
            final @NotNull String attributeId, final @NotNull ByteBuffer value) {
        return applyPublishAttribute(attributeId, value);
    }

    @Override
    public @NotNull EnterprisePublishBuilder userProperty(final @NotNull String name, final @NotNull String value) {
        return applyUserProperty(name, value);
    }

    @Override
    public @NotNull EnterprisePublishBuilder payload(final @NotNull ByteBuffer payload) {
        return applyPayload(payload);
    }

    @Override
    public @NotNull EnterprisePublishBuilder contentType(final @Nullable String contentType) {
        return applyContentType(contentType);
    }

    @Override
    public @NotNull EnterprisePublishBuilder correlationData(final @Nullable ByteBuffer correlationData) {
        return applyCorrelationData(correlationData);
    }

    @Override
    public @NotNull EnterprisePublishBuilder responseTopic(final @Nullable String responseTopic) {
        return applyResponseTopic(responseTopic);
    }

    @Override
    public @NotNull EnterprisePublishBuilder messageExpiryInterval(final long messageExpiryInterval) {
        return applyMessageExpiryInterval(messageExpiryInterval);
    }

    @Override
    public @NotNull EnterprisePublishBuilder payloadFormatIndicator(final @Nullable PayloadFormatIndicator payloadFormatIndicator) {
        return applyPayloadFormatIndicator(payloadFormatIndicator);
    }

    @Override
    public @NotNull EnterprisePublishBuilder topic(final @NotNull String topic) {
        return applyTopic(topic);
    }

    @Override
    public @NotNull EnterprisePublishBuilder retain(final boolean retain) {
        return applyRetain(retain);
    }

    @Override
    public @NotNull EnterprisePublishBuilder qos(final @NotNull Qos qos) {
        return applyQos(qos);
    }

    /**
     * Two fromPublish overloads let either a Publish or a PublishPacket seed the delegate. The
     * argument's static type picks the overload at compile time.
     */
    @Override
    public @NotNull EnterprisePublishBuilder fromPublish(final @NotNull Publish publish) {
        return applyPublish(publish);
    }

    @Override
    public @NotNull EnterprisePublishBuilder fromPublish(final @NotNull PublishPacket publishPacket) {
        return applyPacket(publishPacket);
    }
}
