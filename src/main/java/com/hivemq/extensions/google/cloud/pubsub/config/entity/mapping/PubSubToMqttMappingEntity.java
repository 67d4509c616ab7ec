/*
 * Binds a Pub/Sub to MQTT mapping: the subscriptions it reads from, the MQTT topics it publishes
 * to, and optional publish fields. The id, connection reference and enabled flag come from
 * MappingEntity.
 */
package com.hivemq.extensions.google.cloud.pubsub.config.entity.mapping;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@XmlRootElement(name = "pubsub-to-mqtt-mapping")
@XmlType(propOrder = {})
@XmlAccessorType(XmlAccessType.FIELD)
public class PubSubToMqttMappingEntity extends MappingEntity {

    // Each subscription is its own element holding a name, and the list keeps document order.
    @XmlElementWrapper(name = "pubsub-subscriptions", required = true)
    @XmlElement(name = "pubsub-subscription")
    private @NotNull List<PubSubSubscriptionEntity> pubSubSubscriptionEntities = new ArrayList<>();

    // Topics are plain strings in document order; an empty wrapper yields an empty list, which
    // nothing in this class rejects.
    @XmlElementWrapper(name = "mqtt-topics", required = true)
    @XmlElement(name = "mqtt-topic")
    private @NotNull List<String> mqttTopics = new ArrayList<>();

    // Optional; null when absent, so the publish defaults apply.
    @XmlElement(name = "mqtt-publish-fields")
    private @Nullable MqttPublishFieldsEntity mqttPublishFieldsEntity;

    public @NotNull List<PubSubSubscriptionEntity> getPubSubSubscriptionEntities() {
        return pubSubSubscriptionEntities;
    }

    public @NotNull List<String> getMqttTopics() {
        return mqttTopics;
    }

    public @Nullable MqttPublishFieldsEntity getMqttPublishFieldsEntity() {
        return mqttPublishFieldsEntity;
    }
}
