/* Stand-in for the broker extension API, written from its callers in this project. */
package com.hivemq.platform.sdk.api.services.health;

import com.hivemq.platform.sdk.api.services.health.api.HealthComponent;

import java.util.Map;
import java.util.function.Supplier;

public interface PlatformHealthService {

    void registerHealthCallback(Supplier<Map<String, HealthComponent>> callback);
}
