/*
 * Binds the root element of the extension's configuration with JAXB. Six optional wrapper elements
 * each hold one list: connections, mappings in each direction, transformers in each direction, or
 * internal options. Fields are bound directly, and an empty propOrder leaves the order of the
 * root's children unspecified. Mappings and transformers name a connection by its id, and this
 * class does not check those references.
 */
package com.hivemq.extensions.google.cloud.pubsub.config.entity;

import com.hivemq.extensions.google.cloud.pubsub.config.entity.connection.PubSubConnectionEntity;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.mapping.MqttToPubSubMappingEntity;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.mapping.PubSubToMqttMappingEntity;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.transformer.MqttToPubSubTransformerEntity;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.transformer.PubSubToMqttTransformerEntity;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Root of conf/config.xml; every list is optional and stays empty when its wrapper is absent.
 */
@XmlRootElement(name = "google-cloud-pubsub-extension")
@XmlType(propOrder = {})
@XmlAccessorType(XmlAccessType.FIELD)
public class PubSubConfigEntity {

    // Only the named children inside the wrapper are bound. Example: a pubsub-connections wrapper
    // with two pubsub-connection children yields a list of two in document order.
    @XmlElementWrapper(name = "pubsub-connections")
    @XmlElement(name = "pubsub-connection")
    private @NotNull List<PubSubConnectionEntity> pubSubConnectionEntities = new ArrayList<>();

    @XmlElementWrapper(name = "mqtt-to-pubsub-mappings")
    @XmlElement(name = "mqtt-to-pubsub-mapping")
    private @NotNull List<MqttToPubSubMappingEntity> mqttToPubSubMappingEntities = new ArrayList<>();

    @XmlElementWrapper(name = "pubsub-to-mqtt-mappings")
    @XmlElement(name = "pubsub-to-mqtt-mapping")
    private @NotNull List<PubSubToMqttMappingEntity> pubSubToMqttMappingEntities = new ArrayList<>();

    @XmlElementWrapper(name = "mqtt-to-pubsub-transformers")
    @XmlElement(name = "mqtt-to-pubsub-transformer")
    private @NotNull List<MqttToPubSubTransformerEntity> mqttToPubSubTransformerEntities = new ArrayList<>();

    @XmlElementWrapper(name = "pubsub-to-mqtt-transformers")
    @XmlElement(name = "pubsub-to-mqtt-transformer")
    private @NotNull List<PubSubToMqttTransformerEntity> pubSubToMqttTransformerEntities = new ArrayList<>();

    // Each option child becomes one InternalOptionEntity; options with the same key stay separate
    // entries in this list.
    @XmlElementWrapper(name = "internal-options")
    @XmlElement(name = "option")
    private @NotNull List<InternalOptionEntity> internalOptions = new ArrayList<>();

    // The getters return the bound lists themselves, so changes made through them alter this
    // entity.
    public @NotNull List<PubSubConnectionEntity> getPubSubConnectionEntities() {
        return pubSubConnectionEntities;
    }

    public @NotNull List<MqttToPubSubMappingEntity> getMqttToPubSubMappingEntities() {
        return mqttToPubSubMappingEntities;
    }

    public @NotNull List<PubSubToMqttMappingEntity> getPubSubToMqttMappingEntities() {
        return pubSubToMqttMappingEntities;
    }

    public @NotNull List<MqttToPubSubTransformerEntity> getMqttToPubSubTransformerEntities() {
        return mqttToPubSubTransformerEntities;
    }

    public @NotNull List<PubSubToMqttTransformerEntity> getPubSubToMqttTransformerEntities() {
        return pubSubToMqttTransformerEntities;
    }

    public @NotNull List<InternalOptionEntity> getInternalOptions() {
        return internalOptions;
    }
}
