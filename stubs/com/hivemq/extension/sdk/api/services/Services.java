/* Stand-in for the broker extension API, written from its callers in this project. */
package com.hivemq.extension.sdk.api.services;

import com.codahale.metrics.MetricRegistry;
import com.hivemq.extension.sdk.api.services.publish.PublishService;

/** Static access to the broker's services; the host sets them before it loads an extension. */
public final class Services {

    private static MetricRegistry metricRegistry;
    private static PublishService publishService;

    private Services() {
    }

    public static void set(final MetricRegistry metrics, final PublishService publish) {
        metricRegistry = metrics;
        publishService = publish;
    }

    public static MetricRegistry metricRegistry() {
        return metricRegistry;
    }

    public static PublishService publishService() {
        return publishService;
    }
}
