/*
 * Stand-in for the MQTT broker that hosts the extension: it sets up the broker's services, starts
 * PubSubExtensionMain on the extension home folder given on the command line, and then takes
 * commands on standard input. It prints each MQTT publish and control center notification that
 * the extension makes.
 */
package standin;

import com.codahale.metrics.MetricRegistry;
import com.hivemq.extension.sdk.api.async.Async;
import com.hivemq.extension.sdk.api.packets.general.Qos;
import com.hivemq.extension.sdk.api.services.EnterpriseServices;
import com.hivemq.extension.sdk.api.services.Services;
import com.hivemq.extension.sdk.api.services.admin.LicenseEdition;
import com.hivemq.extension.sdk.api.services.consumer.ConsumerService;
import com.hivemq.extension.sdk.api.services.consumer.MessageConsumer;
import com.hivemq.extension.sdk.api.services.consumer.parameter.ConsumerOutput;
import com.hivemq.extension.sdk.api.services.controlcenter.ControlCenterService;
import com.hivemq.extension.sdk.api.services.publish.Publish;
import com.hivemq.extension.sdk.api.services.publish.PublishService;
import com.hivemq.extensions.google.cloud.pubsub.PubSubExtensionMain;
import com.hivemq.platform.sdk.api.services.PlatformServices;
import com.hivemq.platform.sdk.api.services.health.PlatformHealthService;
import com.hivemq.platform.sdk.api.services.health.api.HealthComponent;
import com.hivemq.platform.sdk.api.services.licensing.PlatformLicenseInformation;
import com.hivemq.platform.sdk.api.services.licensing.PlatformLicenseService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

/**
 * The services sit in static fields, so each new StandInBroker replaces them for every extension
 * in the JVM. The extension starts and stops on the caller's thread, and a consumer receives a
 * publish only when a test or the publish command calls deliver, not from MQTT clients.
 */
public final class StandInBroker {

    public final ConsumerRegistry consumers = new ConsumerRegistry();
    public final PublishLog publishes = new PublishLog();
    public final Notifications notifications = new Notifications();
    public final License license = new License();
    public final Health health = new Health();
    public final MetricRegistry metrics = new MetricRegistry();
    private final AtomicReference<String> prevented = new AtomicReference<>();
    private PubSubExtensionMain extension;

    /** Sets the broker's services up, as the broker does before it loads an extension. */
    public StandInBroker() {
        Services.set(metrics, publishes);
        EnterpriseServices.set(consumers, notifications);
        PlatformServices.set(license, health);
    }

    /** @return the reason when the extension prevented its start, or null */
    public String start(final Path home) {
        prevented.set(null);
        extension = new PubSubExtensionMain();
        extension.extensionStart(() -> home::toFile, prevented::set);
        return prevented.get();
    }

    public void stop() {
        extension.extensionStop(new com.hivemq.extension.sdk.api.parameter.ExtensionStopInput() {
        }, new com.hivemq.extension.sdk.api.parameter.ExtensionStopOutput() {
        });
    }

    public static void main(final String[] args) throws Exception {
        final StandInBroker broker = new StandInBroker();
        final String reason = broker.start(Path.of(args[0]));
        System.out.println(reason == null ? "Extension started." : "Extension start prevented: " + reason);
        final BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            final String[] parts = line.trim().split(" ", 4);
            if (parts[0].equals("publish") && parts.length >= 3) {
                final StandInPublish publish = new StandInPublish(parts[1],
                        Qos.valueOf(Integer.parseInt(parts[2])),
                        (parts.length > 3 ? parts[3] : "").getBytes(StandardCharsets.UTF_8));
                System.out.println("Delivered to " + broker.consumers.deliver(publish).size() + " consumer(s).");
            } else if (parts[0].equals("health")) {
                System.out.println("Health: " + broker.health.report());
            } else if (!parts[0].isEmpty()) {
                System.out.println("Commands: publish <topic> <qos> <payload> | health | stop");
            }
        }
        broker.stop();
        System.out.println("Extension stopped.");
    }

    /** Hands each MQTT publish to the consumers with a matching topic filter, once each. */
    public static final class ConsumerRegistry implements ConsumerService {

        private final Map<MessageConsumer, Collection<String>> consumers = new ConcurrentHashMap<>();

        @Override
        public void addConsumer(final MessageConsumer consumer, final Collection<String> topicFilters) {
            consumers.put(consumer, List.copyOf(topicFilters));
        }

        @Override
        public void removeConsumer(final MessageConsumer consumer) {
            consumers.remove(consumer);
        }

        /** @return the delivery to each consumer whose topic filter matches */
        public List<Output> deliver(final StandInPublish publish) {
            final List<Output> outputs = new ArrayList<>();
            for (final Map.Entry<MessageConsumer, Collection<String>> entry : consumers.entrySet()) {
                if (entry.getValue().stream().anyMatch(filter -> matches(filter, publish.getTopic()))) {
                    final Output output = new Output();
                    outputs.add(output);
                    entry.getKey().consume(() -> publish, output);
                }
            }
            return outputs;
        }

        static boolean matches(final String filter, final String topic) {
            final String[] filterLevels = filter.split("/", -1);
            final String[] topicLevels = topic.split("/", -1);
            for (int i = 0; i < filterLevels.length; i++) {
                // Unlike MQTT, where a filter that starts with # or + never matches a topic that
                // starts with $, this matching lets such a filter match.
                if (filterLevels[i].equals("#")) {
                    return true;
                }
                if (i >= topicLevels.length || !(filterLevels[i].equals("+") || filterLevels[i].equals(topicLevels[i]))) {
                    return false;
                }
            }
            return filterLevels.length == topicLevels.length;
        }
    }

    /** The consumer's side of one delivery; done once it is resumed. */
    public static final class Output implements ConsumerOutput {

        public final CompletableFuture<Void> done = new CompletableFuture<>();
        public volatile boolean cancelled;

        @Override
        public Async async() {
            return () -> done.complete(null);
        }

        @Override
        public void cancelConsumption() {
            cancelled = true;
            System.out.println("MQTT consumption cancelled.");
        }
    }

    /** Prints and keeps each publish; a publish fails while a test sets failing. */
    public static final class PublishLog implements PublishService {

        public final List<StandInPublish> published = new CopyOnWriteArrayList<>();
        public volatile boolean failing;

        @Override
        public CompletableFuture<Void> publish(final Publish publish) {
            if (failing) {
                System.out.println("MQTT publish failed: " + publish);
                return CompletableFuture.failedFuture(new IllegalStateException("The publish failed"));
            }
            // The cast accepts only StandInPublish objects. Any other Publish throws
            // ClassCastException from this call instead of failing the returned future, as a
            // broker would accept any Publish its builders made.
            published.add((StandInPublish) publish);
            System.out.println("MQTT publish: " + publish);
            return CompletableFuture.completedFuture(null);
        }
    }

    public static final class Notifications implements ControlCenterService {

        public final List<Enum<?>> added = new CopyOnWriteArrayList<>();

        @Override
        public void addNotification(final Enum<?> notification) {
            added.add(notification);
            System.out.println("Control center notification: " + notification);
        }
    }

    /** Answers the starter edition; only a test's own call gives another. */
    public static final class License implements PlatformLicenseService {

        private volatile LicenseEdition edition = LicenseEdition.STARTER;

        public void setEditionForTest(final LicenseEdition edition) {
            this.edition = edition;
        }

        @Override
        public PlatformLicenseInformation getLicenseInformation() {
            return new Information(edition);
        }

        private record Information(LicenseEdition getEdition) implements PlatformLicenseInformation {
        }
    }

    public static final class Health implements PlatformHealthService {

        private final List<Supplier<Map<String, HealthComponent>>> callbacks = new CopyOnWriteArrayList<>();

        @Override
        public void registerHealthCallback(final Supplier<Map<String, HealthComponent>> callback) {
            callbacks.add(callback);
        }

        public Map<String, HealthComponent> report() {
            return callbacks.isEmpty() ? Map.of() : callbacks.get(callbacks.size() - 1).get();
        }
    }
}
