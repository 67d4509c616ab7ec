/* Stand-in for the broker extension API, written from its callers in this project. */
package com.hivemq.extension.sdk.api.services.builders.publish;

import com.hivemq.extension.sdk.api.packets.general.Qos;
import com.hivemq.extension.sdk.api.packets.publish.PayloadFormatIndicator;
import com.hivemq.extension.sdk.api.packets.publish.PublishPacket;
import com.hivemq.extension.sdk.api.services.builder.PublishBuilder;
import com.hivemq.extension.sdk.api.services.publish.EnterprisePublish;
import com.hivemq.extension.sdk.api.services.publish.Publish;

import java.nio.ByteBuffer;

public interface EnterprisePublishBuilder extends PublishBuilder {

    @Override
    EnterprisePublishBuilder fromPublish(Publish publish);

    @Override
    EnterprisePublishBuilder fromPublish(PublishPacket publishPacket);

    @Override
    EnterprisePublishBuilder qos(Qos qos);

    @Override
    EnterprisePublishBuilder retain(boolean retain);

    @Override
    EnterprisePublishBuilder topic(String topic);

    @Override
    EnterprisePublishBuilder payloadFormatIndicator(PayloadFormatIndicator payloadFormatIndicator);

    @Override
    EnterprisePublishBuilder messageExpiryInterval(long messageExpiryInterval);

    @Override
    EnterprisePublishBuilder responseTopic(String responseTopic);

    @Override
    EnterprisePublishBuilder correlationData(ByteBuffer correlationData);

    @Override
    EnterprisePublishBuilder contentType(String contentType);

    @Override
    EnterprisePublishBuilder payload(ByteBuffer payload);

    @Override
    EnterprisePublishBuilder userProperty(String name, String value);

    EnterprisePublishBuilder publishAttribute(String attributeId, ByteBuffer value);

    @Override
    EnterprisePublish build();
}
