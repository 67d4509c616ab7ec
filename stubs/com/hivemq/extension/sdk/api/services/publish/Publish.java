/* Stand-in for the broker extension API, written from its callers in this project. */
package com.hivemq.extension.sdk.api.services.publish;

import com.hivemq.extension.sdk.api.packets.general.Qos;
import com.hivemq.extension.sdk.api.packets.publish.PayloadFormatIndicator;

import java.nio.ByteBuffer;
import java.util.Optional;

/** An MQTT publish that the extension sends through the broker. */
public interface Publish {

    String getTopic();

    Qos getQos();

    boolean getRetain();

    Optional<ByteBuffer> getPayload();

    Optional<Long> getMessageExpiryInterval();

    Optional<PayloadFormatIndicator> getPayloadFormatIndicator();
}
