/* Stand-in for the broker extension API, written from its callers in this project. */
package com.hivemq.extension.sdk.api.packets.publish;

public enum PayloadFormatIndicator {
    UNSPECIFIED, UTF_8
}
