/* Stand-in for the broker extension API, written from its callers in this project. */
package com.hivemq.extension.sdk.api.services.admin;

public enum LicenseEdition {
    STARTER, PROFESSIONAL, ENTERPRISE
}
