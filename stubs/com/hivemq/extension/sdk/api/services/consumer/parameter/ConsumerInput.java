/* Stand-in for the broker extension API, written from its callers in this project. */
package com.hivemq.extension.sdk.api.services.consumer.parameter;

import com.hivemq.extension.sdk.api.packets.publish.PublishPacket;

public interface ConsumerInput {

    PublishPacket getPublish();
}
