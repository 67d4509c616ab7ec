/* Stand-in for the broker extension API, written from its callers in this project. */
package com.hivemq.extension.sdk.api.services;

import com.hivemq.extension.sdk.api.services.consumer.ConsumerService;
import com.hivemq.extension.sdk.api.services.controlcenter.ControlCenterService;

/** Static access to the broker's services; the host sets them before it loads an extension. */
public final class EnterpriseServices {

    private static ConsumerService consumerService;
    private static ControlCenterService controlCenterService;

    private EnterpriseServices() {
    }

    public static void set(final ConsumerService consumers, final ControlCenterService controlCenter) {
        consumerService = consumers;
        controlCenterService = controlCenter;
    }

    public static ConsumerService consumerService() {
        return consumerService;
    }

    public static ControlCenterService controlCenterService() {
        return controlCenterService;
    }
}
