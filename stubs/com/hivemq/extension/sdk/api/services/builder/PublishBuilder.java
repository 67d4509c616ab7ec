/* Stand-in for the broker extension API, written from its callers in this project. */
package com.hivemq.extension.sdk.api.services.builder;

import com.hivemq.extension.sdk.api.packets.general.Qos;
import com.hivemq.extension.sdk.api.packets.publish.PayloadFormatIndicator;
import com.hivemq.extension.sdk.api.packets.publish.PublishPacket;
import com.hivemq.extension.sdk.api.services.publish.Publish;

import java.nio.ByteBuffer;

public interface PublishBuilder {

    PublishBuilder fromPublish(Publish publish);

    PublishBuilder fromPublish(PublishPacket publishPacket);

    PublishBuilder qos(Qos qos);

    PublishBuilder retain(boolean retain);

    PublishBuilder topic(String topic);

    PublishBuilder payloadFormatIndicator(PayloadFormatIndicator payloadFormatIndicator);

    PublishBuilder messageExpiryInterval(long messageExpiryInterval);

    PublishBuilder responseTopic(String responseTopic);

    PublishBuilder correlationData(ByteBuffer correlationData);

    PublishBuilder contentType(String contentType);

    PublishBuilder payload(ByteBuffer payload);

    PublishBuilder userProperty(String name, String value);

    Publish build();
}
