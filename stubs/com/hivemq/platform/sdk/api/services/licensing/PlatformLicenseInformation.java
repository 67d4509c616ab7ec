/* Stand-in for the broker extension API, written from its callers in this project. */
package com.hivemq.platform.sdk.api.services.licensing;

import com.hivemq.extension.sdk.api.services.admin.LicenseEdition;

public interface PlatformLicenseInformation {

    LicenseEdition getEdition();
}
