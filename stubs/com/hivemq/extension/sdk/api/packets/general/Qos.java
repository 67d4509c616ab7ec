/* Stand-in for the broker extension API, written from its callers in this project. */
package com.hivemq.extension.sdk.api.packets.general;

public enum Qos {
    AT_MOST_ONCE, AT_LEAST_ONCE, EXACTLY_ONCE;

    public int getQosNumber() {
        return ordinal();
    }

    /**
     * Outside 0-2 this throws; the SDK method returns null instead.
     */
    public static Qos valueOf(final int number) {
        return values()[number];
    }
}
