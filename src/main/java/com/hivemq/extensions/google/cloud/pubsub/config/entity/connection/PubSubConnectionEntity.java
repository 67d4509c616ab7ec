/*
 * Binds one pubsub-connection element: an id that mappings and transformers refer to, the Google
 * Cloud project id, and a required authentication wrapper. Id and project id start as empty
 * strings, so they are never null after unmarshalling.
 */
package com.hivemq.extensions.google.cloud.pubsub.config.entity.connection;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A Google Cloud project and the credentials that mappings and transformers refer to by id.
 */
@XmlRootElement(name = "pubsub-connection")
@XmlType(propOrder = {})
@XmlAccessorType(XmlAccessType.FIELD)
public class PubSubConnectionEntity {

    @XmlElement(name = "id", required = true)
    private @NotNull String id = "";

    @XmlElement(name = "google-cloud-project-id", required = true)
    private @NotNull String projectId = "";

    // The element name of each child picks the subclass: a service-account child becomes a
    // ServiceAccountAuthenticationEntity and a workload-identity child a
    // WorkloadIdentityAuthenticationEntity. Children are kept in document order, and the list may
    // hold more than one.
    @XmlElementWrapper(name = "authentication", required = true)
    @XmlElements({
            @XmlElement(name = "service-account", type = ServiceAccountAuthenticationEntity.class),
            @XmlElement(name = "workload-identity", type = WorkloadIdentityAuthenticationEntity.class)
    })
    private @NotNull List<AuthenticationEntity> authenticationEntities = new ArrayList<>();

    public @NotNull String getId() {
        return id;
    }

    public @NotNull String getProjectId() {
        return projectId;
    }

    public @NotNull List<AuthenticationEntity> getAuthenticationEntities() {
        return authenticationEntities;
    }
}
