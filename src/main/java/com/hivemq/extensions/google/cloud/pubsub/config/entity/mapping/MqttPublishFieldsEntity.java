/*
 * Binds the optional publish fields of a Pub/Sub to MQTT mapping.
 */
package com.hivemq.extensions.google.cloud.pubsub.config.entity.mapping;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * The fields of the MQTT publishes of a Pub/Sub to MQTT mapping; an absent field keeps its default.
 */
@XmlRootElement(name = "mqtt-publish-fields")
@XmlType(propOrder = {})
@XmlAccessorType(XmlAccessType.FIELD)
public class MqttPublishFieldsEntity {

    // The initializer gives 1 when the qos element is absent; the value is not range-checked here.
    @XmlElement(name = "qos", defaultValue = "1")
    private int qos = 1;

    // Null when absent, which lets a caller tell a missing expiry from a value of zero.
    @XmlElement(name = "message-expiry-interval")
    private @Nullable Long messageExpiryInterval;

    // Kept as the raw string; its value is not checked here.
    @XmlElement(name = "payload-format-indicator")
    private @Nullable String payloadFormatIndicator;

    public int getQos() {
        return qos;
    }

    public @Nullable Long getMessageExpiryInterval() {
        return messageExpiryInterval;
    }

    public @Nullable String getPayloadFormatIndicator() {
        return payloadFormatIndicator;
    }
}
