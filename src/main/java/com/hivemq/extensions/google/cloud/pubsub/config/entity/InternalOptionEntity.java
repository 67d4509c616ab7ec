/*
 * Binds one option element to a key and a value taken from child elements in any order. Both
 * fields start as empty strings, so the getters return an empty string rather than null when an
 * element is missing.
 */
package com.hivemq.extensions.google.cloud.pubsub.config.entity;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;

/**
 * A key and value that tunes the extension's internals.
 */
@XmlRootElement(name = "option")
@XmlType(propOrder = {})
@XmlAccessorType(XmlAccessType.FIELD)
public class InternalOptionEntity {

    @XmlElement(name = "key", required = true)
    private @NotNull String key = "";

    @XmlElement(name = "value", required = true)
    private @NotNull String value = "";

    public @NotNull String getKey() {
        return key;
    }

    public @NotNull String getValue() {
        return value;
    }
}
