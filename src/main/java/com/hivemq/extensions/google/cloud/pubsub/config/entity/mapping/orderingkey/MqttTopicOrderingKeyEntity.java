/*
 * Marker ordering-key option with no settings of its own; the mqtt-topic element name alone
 * selects it within OrderingKeyEntity.
 */
package com.hivemq.extensions.google.cloud.pubsub.config.entity.mapping.orderingkey;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "mqtt-topic")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {})
public class MqttTopicOrderingKeyEntity extends OrderingKeyEntity.Type {

}
