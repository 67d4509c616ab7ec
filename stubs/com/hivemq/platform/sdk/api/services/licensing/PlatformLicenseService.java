/* Stand-in for the broker extension API, written from its callers in this project. */
package com.hivemq.platform.sdk.api.services.licensing;

public interface PlatformLicenseService {

    PlatformLicenseInformation getLicenseInformation();
}
