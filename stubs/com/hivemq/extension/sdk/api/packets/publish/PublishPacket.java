/* Stand-in for the broker extension API, written from its callers in this project. */
package com.hivemq.extension.sdk.api.packets.publish;

import com.hivemq.extension.sdk.api.packets.general.Qos;

import java.nio.ByteBuffer;
import java.util.Optional;

/** An MQTT publish as the broker hands it to the extension. */
public interface PublishPacket {

    String getTopic();

    Qos getQos();

    Optional<ByteBuffer> getPayload();
}
