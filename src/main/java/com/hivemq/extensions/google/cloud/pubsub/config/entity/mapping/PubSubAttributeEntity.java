/*
 * Binds one attribute of a mapping's Pub/Sub messages as a key and an optional value.
 */
package com.hivemq.extensions.google.cloud.pubsub.config.entity.mapping;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@XmlRootElement(name = "pubsub-attribute")
@XmlType(propOrder = {})
@XmlAccessorType(XmlAccessType.FIELD)
public class PubSubAttributeEntity {

    @XmlElement(name = "key", required = true)
    private @NotNull String key = "";

    // Unlike the key, which starts as an empty string, the value stays null when its element is
    // absent.
    @XmlElement(name = "value")
    private @Nullable String value;

    public @NotNull String getKey() {
        return key;
    }

    public @Nullable String getValue() {
        return value;
    }
}
