/*
 * Holds what both mapping directions share: a required id and the id of the connection to use,
 * with the enabled attribute inherited. Access type NONE binds only the annotated fields, and both
 * strings start empty, so neither getter returns null.
 */
package com.hivemq.extensions.google.cloud.pubsub.config.entity.mapping;

import com.hivemq.extensions.google.cloud.pubsub.config.entity.EnabledEntity;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

import org.jetbrains.annotations.NotNull;

@XmlAccessorType(XmlAccessType.NONE)
public abstract class MappingEntity extends EnabledEntity {

    @XmlElement(name = "id", required = true)
    private @NotNull String id = "";

    /**
     * Refers by id to a connection defined elsewhere in the configuration.
     */
    @XmlElement(name = "pubsub-connection", required = true)
    private @NotNull String pubSubConnection = "";

    public @NotNull String getId() {
        return id;
    }

    public @NotNull String getPubSubConnection() {
        return pubSubConnection;
    }
}
