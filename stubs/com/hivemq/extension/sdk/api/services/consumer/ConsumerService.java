/* Stand-in for the broker extension API, written from its callers in this project. */
package com.hivemq.extension.sdk.api.services.consumer;

import java.util.Collection;

/** Hands each MQTT publish whose topic matches one of a consumer's topic filters to that consumer, once. */
public interface ConsumerService {

    void addConsumer(MessageConsumer consumer, Collection<String> topicFilters);

    void removeConsumer(MessageConsumer consumer);
}
