package com.hivemq.extensions.google.cloud.pubsub.config.entity.connection;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

import org.jetbrains.annotations.NotNull;

/**
 * A credentials file of a connection; the element name of the subclass picks its kind.
 */
@XmlAccessorType(XmlAccessType.NONE)
public abstract class AuthenticationEntity {

    /**
     * Bound only through the subclasses, which add no fields, so every kind carries just this file
     * path.
     */
    @XmlElement(name = "file-path", required = true)
    private @NotNull String path = "";

    public @NotNull String getPath() {
        return path;
    }
}
