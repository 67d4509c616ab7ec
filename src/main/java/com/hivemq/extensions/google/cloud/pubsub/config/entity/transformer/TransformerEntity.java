/*
 * Common base of both transformer directions. It holds the transformer class name, id,
 * pubsub-connection text and optional custom settings. Access type NONE means JAXB binds only the
 * explicitly annotated fields here, and each subclass declares its own element list.
 */
package com.hivemq.extensions.google.cloud.pubsub.config.entity.transformer;

import com.hivemq.extensions.google.cloud.pubsub.config.entity.EnabledEntity;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@XmlAccessorType(XmlAccessType.NONE)
public abstract class TransformerEntity extends EnabledEntity {

    @XmlElement(name = "transformer", required = true)
    private @NotNull String transformerClass;

    @XmlElement(name = "id", required = true)
    private @NotNull String id;

    @XmlElement(name = "pubsub-connection", required = true)
    private @NotNull String pubSubConnection;

    /**
     * Optional wrapper: without a custom-settings element, the initial empty list stays in place,
     * so getCustomSettingEntities returns an empty list instead of null.
     */
    @XmlElementWrapper(name = "custom-settings")
    @XmlElement(name = "custom-setting")
    private @NotNull List<CustomSettingEntity> customSettingEntities = new ArrayList<>();

    public @NotNull String getTransformerClass() {
        return transformerClass;
    }

    public @NotNull String getId() {
        return id;
    }

    public @NotNull String getPubSubConnection() {
        return pubSubConnection;
    }

    public @NotNull List<CustomSettingEntity> getCustomSettingEntities() {
        return customSettingEntities;
    }
}
