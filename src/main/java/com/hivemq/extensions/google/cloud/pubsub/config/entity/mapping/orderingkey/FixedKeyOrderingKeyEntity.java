/*
 * Ordering-key option selected by a fixed-key element. JAXB fills the private value field from the
 * required value child through field access, and getValue returns that string as read.
 */
package com.hivemq.extensions.google.cloud.pubsub.config.entity.mapping.orderingkey;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;

@XmlRootElement(name = "fixed-key")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {})
public class FixedKeyOrderingKeyEntity extends OrderingKeyEntity.Type {

    @XmlElement(name = "value", required = true)
    private @NotNull String value;

    public @NotNull String getValue() {
        return value;
    }

}
