/* Stand-in for the broker extension API, written from its callers in this project. */
package com.hivemq.platform.sdk.api.services.health.api;

public enum HealthStatus {
    UP, DEGRADED, DOWN
}
