/*
 * Wraps the name of one Pub/Sub subscription of a mapping in its own element. The name starts as
 * an empty string, so getName returns an empty string rather than null when the element is
 * missing.
 */
package com.hivemq.extensions.google.cloud.pubsub.config.entity.mapping;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;

@XmlRootElement(name = "pubsub-subscription")
@XmlType(propOrder = {})
@XmlAccessorType(XmlAccessType.FIELD)
public class PubSubSubscriptionEntity {

    @XmlElement(name = "name", required = true)
    private @NotNull String name = "";

    public @NotNull String getName() {
        return name;
    }
}
