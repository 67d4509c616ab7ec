/* Stand-in for the broker extension API, written from its callers in this project. */
package com.hivemq.extension.sdk.api.services.controlcenter;

public interface ControlCenterService {

    void addNotification(Enum<?> notification);
}
