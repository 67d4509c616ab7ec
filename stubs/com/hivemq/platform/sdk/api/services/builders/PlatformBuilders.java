/* Stand-in for the broker extension API, written from its callers in this project. */
package com.hivemq.platform.sdk.api.services.builders;

import com.hivemq.platform.sdk.api.services.health.api.HealthComponent;

public final class PlatformBuilders {

    private PlatformBuilders() {
    }

    public static HealthComponent.Builder healthComponent() {
        return new HealthComponent.Builder();
    }
}
