/*
 * Adds no fields to its base; only its type, chosen by the workload-identity element name, marks
 * the inherited file path as workload identity credentials.
 */
package com.hivemq.extensions.google.cloud.pubsub.config.entity.connection;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "workload-identity")
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(propOrder = {})
public class WorkloadIdentityAuthenticationEntity extends AuthenticationEntity {

}
