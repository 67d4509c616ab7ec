/* Stand-in for the broker extension API, written from its callers in this project. */
package com.hivemq.extension.sdk.api.services.builders.publish;

import com.hivemq.extension.sdk.api.services.builder.PublishBuilder;
import com.hivemq.extension.sdk.api.services.publish.EnterprisePublish;

import java.nio.ByteBuffer;

public interface EnterprisePublishBuilder extends PublishBuilder {

    EnterprisePublishBuilder publishAttribute(String attributeId, ByteBuffer value);

    @Override
    EnterprisePublish build();
}
