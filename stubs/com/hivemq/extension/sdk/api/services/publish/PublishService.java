/* Stand-in for the broker extension API, written from its callers in this project. */
package com.hivemq.extension.sdk.api.services.publish;

import java.util.concurrent.CompletableFuture;

public interface PublishService {

    CompletableFuture<Void> publish(Publish publish);
}
