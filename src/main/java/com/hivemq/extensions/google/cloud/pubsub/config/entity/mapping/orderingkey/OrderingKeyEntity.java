/*
 * Wraps exactly one ordering-key choice. JAXB maps whichever mqtt-topic, fixed-key or none child
 * appears to its Type subclass and stores that instance in the type field.
 */
package com.hivemq.extensions.google.cloud.pubsub.config.entity.mapping.orderingkey;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;

@XmlRootElement(name = "ordering-key")
@XmlType(propOrder = {})
@XmlAccessorType(XmlAccessType.FIELD)
public class OrderingKeyEntity {

    // The child element name decides the class. For example, a fixed-key child yields a
    // FixedKeyOrderingKeyEntity holding its value, while the other two yield empty marker objects.
    @XmlElements({
            @XmlElement(name = "mqtt-topic", type = MqttTopicOrderingKeyEntity.class),
            @XmlElement(name = "fixed-key", type = FixedKeyOrderingKeyEntity.class),
            @XmlElement(name = "none", type = NoneOrderingKeyEntity.class)
    })
    private @NotNull Type type;

    public @NotNull Type getType() {
        return type;
    }

    @XmlAccessorType(XmlAccessType.NONE)
    public static abstract class Type {
    }
}
