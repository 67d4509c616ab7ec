/*
 * Marker ordering-key option carrying no data; an empty none element selects it within
 * OrderingKeyEntity.
 */
package com.hivemq.extensions.google.cloud.pubsub.config.entity.mapping.orderingkey;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "none")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {})
public class NoneOrderingKeyEntity extends OrderingKeyEntity.Type {

}
