/*
 * Builds Pub/Sub publishers and subscribers for a connection from a configuration. Both resolve
 * credentials the same way from the connection's first authentication entry, take their executors
 * from the shared factory, and switch to a plaintext gRPC channel when the extension configuration
 * names an endpoint. The settings come from the configuration passed in, so each client reflects
 * the configuration given when it is built.
 */
package hps.io;

import com.google.api.gax.batching.BatchingSettings;
import com.google.api.gax.batching.FlowControlSettings;
import com.google.api.gax.core.CredentialsProvider;
import com.google.api.gax.core.NoCredentialsProvider;
import com.google.api.gax.grpc.InstantiatingGrpcChannelProvider;
import com.google.cloud.pubsub.v1.MessageReceiver;
import com.google.cloud.pubsub.v1.Publisher;
import com.google.cloud.pubsub.v1.Subscriber;
import com.google.pubsub.v1.ProjectSubscriptionName;
import com.google.pubsub.v1.TopicName;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.connection.PubSubConnectionEntity;

import hps.config.PubSubConfiguration;
import hps.credentials.KeyFileCredentialsProvider;
import hps.publisher.PublisherKey;
import hps.pubsub.ExecutorProviderFactory;

import io.grpc.ManagedChannelBuilder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.time.Duration;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the Google Cloud Pub/Sub clients of a connection, with its credentials, the configured
 * endpoint and the shared executors.
 */
public class IoComponent {

    public @NotNull Publisher createPublisher(
            final @NotNull PublisherKey key,
            final @NotNull PubSubConfiguration configuration,
            final @NotNull Path extensionHomeFolder,
            final @NotNull ExecutorProviderFactory executors) {
        // The key gives the project, the topic and whether ordering is on. A batch is sent as soon
        // as any threshold is reached: the configured delay in milliseconds, the configured
        // message count, or 1000 bytes of request data.
        final Publisher.Builder builder = Publisher.newBuilder(TopicName.of(key.connection().getProjectId(), key.topic()))
                .setCredentialsProvider(credentials(key.connection(), extensionHomeFolder))
                .setExecutorProvider(executors.publisherExecutorProvider())
                .setEnableMessageOrdering(key.ordering())
                .setBatchingSettings(BatchingSettings.newBuilder()
                        .setDelayThresholdDuration(Duration.ofMillis(configuration.getPublisherOptions().getBatchDelayMillis()))
                        .setElementCountThreshold(configuration.getPublisherOptions().getBatchMessageCount())
                        .setRequestByteThreshold(1000L)
                        .build());
        // A null endpoint keeps the library's default channel; any other value is connected to
        // without TLS.
        final String endpoint = configuration.getExtensionConfiguration().getEndpoint();
        if (endpoint != null) {
            builder.setChannelProvider(plaintextChannel(endpoint));
        }
        try {
            return builder.build();
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public @NotNull Subscriber createSubscriber(
            final @NotNull PubSubConnectionEntity connection,
            final @NotNull String subscription,
            final @NotNull MessageReceiver receiver,
            final @NotNull PubSubConfiguration configuration,
            final @NotNull Path extensionHomeFolder,
            final @NotNull ExecutorProviderFactory executors) {
        // Takes two providers from the factory, one for message handling and one for system tasks;
        // flow control limits only the number of outstanding messages, to the value in the
        // options.
        final Subscriber.Builder builder = Subscriber.newBuilder(
                        ProjectSubscriptionName.of(connection.getProjectId(), subscription), receiver)
                .setCredentialsProvider(credentials(connection, extensionHomeFolder))
                .setExecutorProvider(executors.subscriberExecutorProvider())
                .setSystemExecutorProvider(executors.systemExecutorProvider())
                .setParallelPullCount(configuration.getSubscriberOptions().getParallelPullCount())
                .setFlowControlSettings(FlowControlSettings.newBuilder()
                        .setMaxOutstandingElementCount(configuration.getSubscriberOptions().getMaxOutstandingMessages())
                        .build());
        final String endpoint = configuration.getExtensionConfiguration().getEndpoint();
        if (endpoint != null) {
            builder.setChannelProvider(plaintextChannel(endpoint));
        }
        return builder.build();
    }

    /**
     * The path IGNORED means no credentials.
     */
    private static @NotNull CredentialsProvider credentials(
            final @NotNull PubSubConnectionEntity connection, final @NotNull Path extensionHomeFolder) {
        // The connection must have at least one authentication entry, or get(0) throws; only the
        // first entry counts, and surrounding whitespace is dropped before the comparison.
        final String path = connection.getAuthenticationEntities().get(0).getPath().trim();
        if (path.equals("IGNORED")) {
            return NoCredentialsProvider.create();
        }
        // The key file is opened only when the client asks for credentials; for example,
        // keys/sa.json with home /opt/ext resolves to /opt/ext/keys/sa.json, while an absolute
        // path is used as it is.
        return new KeyFileCredentialsProvider(KeyFileCredentialsProvider.resolveFile(extensionHomeFolder, path));
    }

    private static @NotNull InstantiatingGrpcChannelProvider plaintextChannel(final @NotNull String endpoint) {
        return InstantiatingGrpcChannelProvider.newBuilder()
                .setEndpoint(endpoint)
                .setChannelConfigurator(ManagedChannelBuilder::usePlaintext)
                .build();
    }
}
