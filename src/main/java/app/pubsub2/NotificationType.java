package app.pubsub2;

/**
 * The control center notifications of the MQTT to Google Cloud Pub/Sub forwarding.
 */
public enum NotificationType {
    /**
     * Declaration order fixes each constant's ordinal, so reordering changes ordinal-based uses.
     */
    MESSAGE_NOT_FORWARDED,
    REQUEST_SIZE_EXCEEDED
}
