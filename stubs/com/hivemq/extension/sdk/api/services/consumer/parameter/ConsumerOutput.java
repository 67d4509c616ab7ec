/* Stand-in for the broker extension API, written from its callers in this project. */
package com.hivemq.extension.sdk.api.services.consumer.parameter;

import com.hivemq.extension.sdk.api.async.Async;

public interface ConsumerOutput {

    /** Pauses the consumption until the returned handle is resumed. */
    Async async();

    void cancelConsumption();
}
