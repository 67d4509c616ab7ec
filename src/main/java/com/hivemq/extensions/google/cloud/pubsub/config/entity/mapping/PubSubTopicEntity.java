/*
 * Holds a Pub/Sub topic entry bound from XML by field access: a required name and an optional
 * ordering key. Equality compares the name and the class of the object the ordering key's getType
 * returns, not the key's other settings.
 */
package com.hivemq.extensions.google.cloud.pubsub.config.entity.mapping;

import com.hivemq.extensions.google.cloud.pubsub.config.entity.mapping.orderingkey.OrderingKeyEntity;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Pub/Sub topic of a mapping, with its optional ordering key; equal by name and ordering key kind.
 */
@XmlRootElement(name = "pubsub-topic")
@XmlType(propOrder = {})
@XmlAccessorType(XmlAccessType.FIELD)
public class PubSubTopicEntity {

    // Starts as an empty string so the field is never null, even before unmarshalling sets it.
    @XmlElement(name = "name", required = true)
    private @NotNull String name = "";

    @XmlElement(name = "ordering-key")
    private @Nullable OrderingKeyEntity orderingKeyEntity;

    public @NotNull String getName() {
        return name;
    }

    public @Nullable OrderingKeyEntity getOrderingKeyEntity() {
        return orderingKeyEntity;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof PubSubTopicEntity && name.equals(((PubSubTopicEntity) o).name) &&
                Objects.equals(typeOf(orderingKeyEntity), typeOf(((PubSubTopicEntity) o).orderingKeyEntity));
    }

    @Override
    public int hashCode() {
        // Only the name is hashed, which stays consistent with equals because equal entries always
        // have equal names.
        return name.hashCode();
    }

    private static @Nullable Class<?> typeOf(final @Nullable OrderingKeyEntity entity) {
        // A missing ordering key yields null, so two entries without one match, while an entry
        // with a key and one without do not.
        return entity == null ? null : entity.getType().getClass();
    }
}
