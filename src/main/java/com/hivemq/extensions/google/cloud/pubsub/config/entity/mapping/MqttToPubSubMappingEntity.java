/*
 * Binds an MQTT to Pub/Sub mapping: the MQTT topic filters whose publishes it takes, the Pub/Sub
 * topics to send to, and optional Pub/Sub attributes. The id, connection reference and enabled
 * flag are inherited.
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

@XmlRootElement(name = "mqtt-to-pubsub-mapping")
@XmlType(propOrder = {})
@XmlAccessorType(XmlAccessType.FIELD)
public class MqttToPubSubMappingEntity extends MappingEntity {

    // Filters are kept as plain strings in document order; their syntax is not checked here.
    @XmlElementWrapper(name = "mqtt-topic-filters", required = true)
    @XmlElement(name = "mqtt-topic-filter")
    private @NotNull List<String> mqttTopicFilters = new ArrayList<>();

    @XmlElementWrapper(name = "pubsub-topics", required = true)
    @XmlElement(name = "pubsub-topic")
    private @NotNull List<PubSubTopicEntity> pubSubTopicEntities = new ArrayList<>();

    // Optional and stays an empty list when its wrapper is absent; required on the two wrappers
    // above marks the schema only and takes effect when a schema is set.
    @XmlElementWrapper(name = "pubsub-attributes")
    @XmlElement(name = "pubsub-attribute")
    private @NotNull List<PubSubAttributeEntity> pubSubAttributeEntities = new ArrayList<>();

    public @NotNull List<String> getMqttTopicFilters() {
        return mqttTopicFilters;
    }

    public @NotNull List<PubSubTopicEntity> getPubSubTopicEntities() {
        return pubSubTopicEntities;
    }

    public @NotNull List<PubSubAttributeEntity> getPubSubAttributeEntities() {
        return pubSubAttributeEntities;
    }
}
