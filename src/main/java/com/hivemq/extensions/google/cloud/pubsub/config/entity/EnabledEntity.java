package com.hivemq.extensions.google.cloud.pubsub.config.entity;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * Base of the mappings and transformers; the optional 'enabled' attribute defaults to true.
 */
@XmlAccessorType(XmlAccessType.NONE)
public abstract class EnabledEntity {

    /**
     * Only this annotated field binds; an absent attribute keeps true, so an entry is on unless
     * enabled="false".
     */
    @XmlAttribute(name = "enabled")
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }
}
