/* Stand-in for the broker extension API, written from its callers in this project. */
package com.hivemq.platform.sdk.api.services;

import com.hivemq.platform.sdk.api.services.health.PlatformHealthService;
import com.hivemq.platform.sdk.api.services.licensing.PlatformLicenseService;

/** Static access to the platform services; the host sets them before it loads an extension. */
public final class PlatformServices {

    private static PlatformLicenseService licenseService;
    private static PlatformHealthService healthService;

    private PlatformServices() {
    }

    public static void set(final PlatformLicenseService license, final PlatformHealthService health) {
        licenseService = license;
        healthService = health;
    }

    public static PlatformLicenseService platformLicenseService() {
        return licenseService;
    }

    public static PlatformHealthService platformHealthService() {
        return healthService;
    }
}
