/*
 * Transformer entity for the MQTT-to-Pub/Sub direction. On top of the shared TransformerEntity
 * fields, it adds the MQTT topic filters read from mqtt-topic-filter children of a required
 * mqtt-topic-filters wrapper.
 */
package com.hivemq.extensions.google.cloud.pubsub.config.entity.transformer;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@XmlRootElement(name = "mqtt-to-pubsub-transformer")
@XmlType(propOrder = {})
@XmlAccessorType(XmlAccessType.FIELD)
public class MqttToPubSubTransformerEntity extends TransformerEntity {

    // Starts as an empty list, so the getter returns an empty list rather than null when no
    // filters are read; callers receive the live list itself.
    @XmlElementWrapper(name = "mqtt-topic-filters", required = true)
    @XmlElement(name = "mqtt-topic-filter")
    private @NotNull List<String> mqttTopicFilters = new ArrayList<>();

    public @NotNull List<String> getMqttTopicFilters() {
        return mqttTopicFilters;
    }

}
