/*
 * Transformer entity for the Pub/Sub-to-MQTT direction. On top of the shared TransformerEntity
 * fields, it adds the Pub/Sub subscription entries read from pubsub-subscription children.
 */
package com.hivemq.extensions.google.cloud.pubsub.config.entity.transformer;

import com.hivemq.extensions.google.cloud.pubsub.config.entity.mapping.PubSubSubscriptionEntity;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@XmlRootElement(name = "pubsub-to-mqtt-transformer")
@XmlType(propOrder = {})
@XmlAccessorType(XmlAccessType.FIELD)
public class PubSubToMqttTransformerEntity extends TransformerEntity {

    // Unlike the topic filters of the other direction, this wrapper is optional. When it is
    // absent, the field keeps its initial empty list, so the getter never returns null for that
    // reason.
    @XmlElementWrapper(name = "pubsub-subscriptions")
    @XmlElement(name = "pubsub-subscription")
    private @NotNull List<PubSubSubscriptionEntity> pubsubSubscriptionEntities = new ArrayList<>();

    public @NotNull List<PubSubSubscriptionEntity> getPubSubSubscriptionEntities() {
        return pubsubSubscriptionEntities;
    }

}
