/* Stand-in for the broker extension API, written from its callers in this project. */
package com.hivemq.extension.sdk.api.services.builders;

import com.hivemq.extension.sdk.api.services.builders.publish.EnterprisePublishBuilder;

import standin.StandInPublish;

/** Static access to the broker's builders. */
public final class EnterpriseBuilders {

    private EnterpriseBuilders() {
    }

    public static EnterprisePublishBuilder publishBuilder() {
        return new StandInPublish.Builder();
    }
}
