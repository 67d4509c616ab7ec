/* Stand-in for the broker extension API, written from its callers in this project. */
package com.hivemq.extension.sdk.api.parameter;

public interface ExtensionStopInput {
}
