/*
 * Stand-in for the Google Cloud Pub/Sub service: a gRPC server on a local port that serves the
 * calls the Google client library makes for this extension (publish; streaming pull, acknowledge,
 * modify ack deadline). Its topics, and its subscriptions with the topic each follows, are named
 * on the command line: PubSubStandIn <port> [topic ...] [subscription=topic ...]. It prints each
 * message it receives and takes "publish <topic> <data> [key=value ...]" on standard input.
 */
package standin;

import com.google.protobuf.ByteString;
import com.google.protobuf.Empty;
import com.google.protobuf.Timestamp;
import com.google.pubsub.v1.AcknowledgeRequest;
import com.google.pubsub.v1.ModifyAckDeadlineRequest;
import com.google.pubsub.v1.PublishRequest;
import com.google.pubsub.v1.PublishResponse;
import com.google.pubsub.v1.PublisherGrpc;
import com.google.pubsub.v1.PubsubMessage;
import com.google.pubsub.v1.ReceivedMessage;
import com.google.pubsub.v1.StreamingPullRequest;
import com.google.pubsub.v1.StreamingPullResponse;
import com.google.pubsub.v1.SubscriberGrpc;

import io.grpc.Server;
import io.grpc.ServerBuilder;
import io.grpc.Status;
import io.grpc.stub.StreamObserver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Every topic and subscription is looked up by the last segment of its resource name only, so a
 * name under any project reaches the same one, and none can be created or deleted at run time.
 * Publisher and Subscriber calls that are not overridden below, such as creating a topic or a
 * unary pull, keep the generated gRPC base class's UNIMPLEMENTED answer.
 */
public final class PubSubStandIn {

    private static final int MAX_REQUEST_BYTES = 10_000_000;

    private final Set<String> topics = ConcurrentHashMap.newKeySet();
    private final Map<String, Subscription> subscriptions = new HashMap<>();
    /** Every message received, in order; tests read it. */
    public final List<PubsubMessage> received = new CopyOnWriteArrayList<>();
    /** The message ids acknowledged, in order; tests read it. */
    public final List<String> acknowledged = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService leases = Executors.newSingleThreadScheduledExecutor(r -> {
        final Thread thread = new Thread(r, "pubsub-stand-in-leases");
        thread.setDaemon(true);
        return thread;
    });
    private final Server server;
    private long nextId;
    private long deliveries;

    public PubSubStandIn(final int port, final List<String> names) throws Exception {
        for (final String name : names) {
            if (name.contains("=")) {
                subscriptions.put(name.substring(0, name.indexOf('=')), new Subscription(name.substring(name.indexOf('=') + 1)));
            } else {
                topics.add(name);
            }
        }
        server = ServerBuilder.forPort(port)
                .maxInboundMessageSize(2 * MAX_REQUEST_BYTES)
                .addService(new Publishing())
                .addService(new Subscribing())
                .build()
                .start();
        leases.scheduleWithFixedDelay(this::dispatch, 50, 50, TimeUnit.MILLISECONDS);
    }

    public int getPort() {
        return server.getPort();
    }

    public void stop() throws InterruptedException {
        leases.shutdownNow();
        server.shutdownNow().awaitTermination(10, TimeUnit.SECONDS);
    }

    public static void main(final String[] args) throws Exception {
        final PubSubStandIn standIn = new PubSubStandIn(Integer.parseInt(args[0]), List.of(args).subList(1, args.length));
        System.out.println("Pub/Sub stand-in listening on port " + standIn.getPort());
        final BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            final String[] parts = line.trim().split(" ");
            if (parts[0].equals("publish") && parts.length >= 3) {
                final PubsubMessage.Builder message = PubsubMessage.newBuilder().setData(ByteString.copyFromUtf8(parts[2]));
                for (int i = 3; i < parts.length; i++) {
                    final String[] attribute = parts[i].split("=", 2);
                    message.putAttributes(attribute[0], attribute.length > 1 ? attribute[1] : "");
                }
                try {
                    System.out.println("Published with id " + standIn.publish(parts[1], List.of(message.build())));
                } catch (final RuntimeException e) {
                    System.out.println(e.getMessage());
                }
            } else if (!parts[0].isEmpty()) {
                System.out.println("Commands: publish <topic> <data> [key=value ...]");
            }
        }
        standIn.stop();
    }

    /** Stores the messages for the topic's subscriptions and returns their ids. */
    public synchronized List<String> publish(final String topic, final List<PubsubMessage> messages) {
        if (!topics.contains(topic)) {
            throw Status.NOT_FOUND.withDescription("Resource not found (resource=" + topic + ").").asRuntimeException();
        }
        final List<String> ids = new ArrayList<>();
        for (final PubsubMessage message : messages) {
            final String id = String.valueOf(++nextId);
            final long now = System.currentTimeMillis();
            final PubsubMessage stored = message.toBuilder()
                    .setMessageId(id)
                    .setPublishTime(Timestamp.newBuilder().setSeconds(now / 1000).setNanos((int) (now % 1000) * 1_000_000))
                    .build();
            received.add(stored);
            System.out.println("Pub/Sub received: topic=" + topic + " data=" + stored.getData().toStringUtf8() +
                    " attributes=" + stored.getAttributesMap() + " ordering-key=" + stored.getOrderingKey());
            subscriptions.values().stream().filter(s -> s.topic.equals(topic)).forEach(s -> s.pending.add(stored));
            ids.add(id);
        }
        return ids;
    }

    private synchronized void acknowledgeIds(final List<String> ackIds) {
        for (final String ackId : ackIds) {
            for (final Subscription subscription : subscriptions.values()) {
                final Lease lease = subscription.leased.remove(ackId);
                if (lease != null) {
                    acknowledged.add(lease.message.getMessageId());
                    System.out.println("Pub/Sub acknowledged: message " + lease.message.getMessageId());
                }
            }
        }
    }

    private synchronized void modifyDeadline(final List<String> ackIds, final int seconds) {
        for (final String ackId : ackIds) {
            for (final Subscription subscription : subscriptions.values()) {
                final Lease lease = subscription.leased.get(ackId);
                if (lease != null) {
                    lease.deadline = System.currentTimeMillis() + seconds * 1000L;
                }
            }
        }
    }

    /** Takes back the messages whose deadline passed, then hands the waiting ones to the streams. */
    private synchronized void dispatch() {
        final long now = System.currentTimeMillis();
        for (final Map.Entry<String, Subscription> entry : subscriptions.entrySet()) {
            final Subscription subscription = entry.getValue();
            for (final Iterator<Lease> it = subscription.leased.values().iterator(); it.hasNext(); ) {
                final Lease lease = it.next();
                if (lease.deadline <= now) {
                    it.remove();
                    subscription.pending.addFirst(lease.message);
                    System.out.println("Pub/Sub redelivers: message " + lease.message.getMessageId() + " on " + entry.getKey());
                }
            }
            // The max_outstanding_messages and max_outstanding_bytes limits in the client's
            // StreamingPullRequest are ignored. Every pending message goes out at once, round
            // robin across the open streams, where the service would hold back messages beyond
            // those limits.
            while (!subscription.pending.isEmpty() && !subscription.streams.isEmpty()) {
                final Stream stream = subscription.streams.get((int) (deliveries++ % subscription.streams.size()));
                final PubsubMessage message = subscription.pending.poll();
                final String ackId = entry.getKey() + "-" + message.getMessageId() + "-" + deliveries;
                try {
                    stream.observer.onNext(StreamingPullResponse.newBuilder()
                            .addReceivedMessages(ReceivedMessage.newBuilder().setAckId(ackId).setMessage(message))
                            .build());
                } catch (final RuntimeException e) {
                    // the client has gone from this stream: serve the message on another one
                    subscription.streams.remove(stream);
                    subscription.pending.addFirst(message);
                    continue;
                }
                subscription.leased.put(ackId, new Lease(message, now + stream.deadlineSeconds * 1000L));
            }
        }
    }

    private static String shortName(final String resource) {
        return resource.substring(resource.lastIndexOf('/') + 1);
    }

    private final class Publishing extends PublisherGrpc.PublisherImplBase {

        @Override
        public void publish(final PublishRequest request, final StreamObserver<PublishResponse> response) {
            if (request.getSerializedSize() > MAX_REQUEST_BYTES) {
                response.onError(Status.INVALID_ARGUMENT.withDescription("Request payload size exceeds the limit: "
                        + MAX_REQUEST_BYTES + " bytes.").asRuntimeException());
                return;
            }
            try {
                final List<String> ids = PubSubStandIn.this.publish(shortName(request.getTopic()), request.getMessagesList());
                response.onNext(PublishResponse.newBuilder().addAllMessageIds(ids).build());
                response.onCompleted();
            } catch (final RuntimeException e) {
                response.onError(e);
            }
        }
    }

    private final class Subscribing extends SubscriberGrpc.SubscriberImplBase {

        @Override
        public StreamObserver<StreamingPullRequest> streamingPull(final StreamObserver<StreamingPullResponse> response) {
            return new StreamObserver<>() {
                private Subscription subscription;
                private Stream stream;

                @Override
                public void onNext(final StreamingPullRequest request) {
                    synchronized (PubSubStandIn.this) {
                        if (subscription == null) {
                            subscription = subscriptions.get(shortName(request.getSubscription()));
                            if (subscription == null) {
                                response.onError(Status.NOT_FOUND.withDescription("Resource not found (resource="
                                        + request.getSubscription() + ").").asRuntimeException());
                                return;
                            }
                            // The service requires a stream ack deadline between 10 and 600
                            // seconds and rejects any other value. Here 0 or less becomes 10, and
                            // any positive value is taken as given.
                            final int seconds = request.getStreamAckDeadlineSeconds();
                            stream = new Stream(response, seconds > 0 ? seconds : 10);
                            subscription.streams.add(stream);
                        } else if (request.getAckIdsCount() == 0 && request.getModifyDeadlineAckIdsCount() == 0) {
                            // the client's keepalive ping: it expects a response on the stream
                            response.onNext(StreamingPullResponse.getDefaultInstance());
                        }
                    }
                    acknowledgeIds(request.getAckIdsList());
                    for (int i = 0; i < request.getModifyDeadlineAckIdsCount(); i++) {
                        modifyDeadline(List.of(request.getModifyDeadlineAckIds(i)), request.getModifyDeadlineSeconds(i));
                    }
                }

                @Override
                public void onError(final Throwable t) {
                    onCompleted();
                }

                @Override
                public void onCompleted() {
                    synchronized (PubSubStandIn.this) {
                        if (subscription != null) {
                            subscription.streams.remove(stream);
                        }
                    }
                }
            };
        }

        @Override
        public void acknowledge(final AcknowledgeRequest request, final StreamObserver<Empty> response) {
            acknowledgeIds(request.getAckIdsList());
            response.onNext(Empty.getDefaultInstance());
            response.onCompleted();
        }

        @Override
        public void modifyAckDeadline(final ModifyAckDeadlineRequest request, final StreamObserver<Empty> response) {
            modifyDeadline(request.getAckIdsList(), request.getAckDeadlineSeconds());
            response.onNext(Empty.getDefaultInstance());
            response.onCompleted();
        }
    }

    private static final class Subscription {

        private final String topic;
        private final Deque<PubsubMessage> pending = new ArrayDeque<>();
        private final Map<String, Lease> leased = new HashMap<>();
        private final List<Stream> streams = new ArrayList<>();

        private Subscription(final String topic) {
            this.topic = topic;
        }
    }

    private record Stream(StreamObserver<StreamingPullResponse> observer, int deadlineSeconds) {
    }

    private static final class Lease {

        private final PubsubMessage message;
        private long deadline;

        private Lease(final PubsubMessage message, final long deadline) {
            this.message = message;
            this.deadline = deadline;
        }
    }
}
