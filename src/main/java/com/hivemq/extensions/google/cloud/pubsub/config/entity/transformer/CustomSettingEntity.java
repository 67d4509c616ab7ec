/*
 * Name and value pair read from one custom-setting element. Both children are required by the
 * binding and land in private fields through field access. The getters return them unchanged.
 */
package com.hivemq.extensions.google.cloud.pubsub.config.entity.transformer;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;

@XmlRootElement(name = "custom-setting")
@XmlType(propOrder = {})
@XmlAccessorType(XmlAccessType.FIELD)
public class CustomSettingEntity {

    @XmlElement(name = "name", required = true)
    private @NotNull String name;

    @XmlElement(name = "value", required = true)
    private @NotNull String value;

    public @NotNull String getName() {
        return name;
    }

    public @NotNull String getValue() {
        return value;
    }
}
