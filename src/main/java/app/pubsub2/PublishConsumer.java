/*
 * Consumes MQTT publishes for one mapping, forwards them to Pub/Sub through a PubSubSender, and
 * retries with growing delays until each message is finished. consume suspends the message and
 * wraps it in a PendingMessage. publish converts it into a queue of Pub/Sub messages, and resend
 * sends that queue and, from the result, finishes, drops, cancels or schedules another publish on
 * the scheduler. The stopped flag and the mapping config live together in one atomically swapped
 * ConsumerState that is read again before each retry. Every path ends by running the message's
 * onDone once.
 */
package app.pubsub2;

import com.codahale.metrics.Timer;
import com.google.common.collect.ImmutableSet;
import com.hivemq.extension.sdk.api.async.Async;
import com.hivemq.extension.sdk.api.packets.general.Qos;
import com.hivemq.extension.sdk.api.services.consumer.MessageConsumer;
import com.hivemq.extension.sdk.api.services.consumer.parameter.ConsumerInput;
import com.hivemq.extension.sdk.api.services.consumer.parameter.ConsumerOutput;
import com.hivemq.extension.sdk.api.services.controlcenter.ControlCenterService;

import hps.exception.MessageDropException;
import hps.logging.ErrorLogThrottle;
import hps.options.BackoffConfig;
import hps.ordering.MessageInterceptor;
import hps.metrics.ExtensionMetrics;
import hps.tracking.InFlightTracker;
import hps.mapping.MappingConfig;
import hps.mapping.QueuedMessage;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PublishConsumer implements MessageConsumer {

    @NotNull
    private static final Logger LOG = LoggerFactory.getLogger(PublishConsumer.class);

    @NotNull
    private final String mappingName;

    /**
     * The stopped flag and config form one immutable pair, replaced with updateAndGet, so
     * setConfig and stop cannot overwrite each other's change.
     */
    @NotNull
    private final AtomicReference<ConsumerState> state;

    @NotNull
    private final ScheduledExecutorService scheduler;

    /**
     * Both bounds are in milliseconds, since schedule uses TimeUnit.MILLISECONDS. initialDelay is
     * the wait before the first retry.
     */
    private final long initialDelay;

    private final long maxDelay;

    @NotNull
    private final ControlCenterService controlCenter;

    @NotNull
    private final InFlightTracker tracker;

    @NotNull
    private final ExtensionMetrics metrics;

    @NotNull
    private final ErrorLogThrottle errorLimiter;

    @NotNull
    private final PubSubSender sender;

    public PublishConsumer(
            final @NotNull String mappingName,
            final @NotNull MappingConfig config,
            final @NotNull BackoffConfig backoff,
            final @NotNull ScheduledExecutorService scheduler,
            final @NotNull ControlCenterService controlCenter,
            final @NotNull InFlightTracker tracker,
            final @NotNull ExtensionMetrics metrics,
            final @Nullable MessageInterceptor messageInterceptor,
            final @NotNull ErrorLogThrottle errorLimiter) {
        this.mappingName = mappingName;
        state = new AtomicReference<>(new ConsumerState(false, config));
        this.scheduler = scheduler;
        initialDelay = backoff.getInitialDelay();
        maxDelay = backoff.getMaxDelay();
        this.controlCenter = controlCenter;
        this.tracker = tracker;
        this.metrics = metrics;
        this.errorLimiter = errorLimiter;
        // The sender gets the config's id and project id once, here; a later setConfig changes the
        // config used for conversion but not these values in the sender.
        sender = new PubSubSender(errorLimiter, metrics, messageInterceptor,
                controlCenter, config.getId(), mappingName, config.getProjectId());
    }

    /**
     * Applies to the next consume and to retries that fire afterwards, since a retry reads the
     * config from state when it runs. An attempt already in progress keeps its config.
     */
    public void setConfig(final @NotNull MappingConfig config) {
        state.updateAndGet(s -> new ConsumerState(s.stopped, config));
    }

    public @NotNull MappingConfig getConfig() {
        return state.get().config;
    }

    @Override
    public void consume(final @NotNull ConsumerInput input, final @NotNull ConsumerOutput output) {
        // State is read once, so the stopped check and the first attempt's config come from the
        // same snapshot.
        final ConsumerState initialState = state.get();
        final MappingConfig config = initialState.config;

        if (initialState.stopped) {
            cancel(output, config);
            return;
        }

        final Async async = output.async();
        final Timer.Context context = metrics.startConsumeTimer();
        tracker.increment();
        // onDone undoes the setup above: it decrements the in-flight count, stops the consume
        // timer and resumes the suspended output. Each path through publish and resend runs it
        // once; running it twice would decrement the tracker twice.
        final Runnable onDone = () -> {
            tracker.decrement();
            context.close();
            async.resume();
        };
        // First attempt: no excluded topics, initialDelay as the wait before a retry, and retry
        // false so the sender neither counts resends nor logs resend success.
        publish(new PendingMessage(onDone, input, output, config, ImmutableSet.of(), initialDelay, false));
    }

    private void publish(final @NotNull PendingMessage pendingMessage) {
        try {
            // The input is converted again on every attempt, so a retry rebuilds its messages from
            // the original publish with the latest config. resend removes excluded topics
            // afterwards.
            resend(pendingMessage, pendingMessage.config.toMessages(pendingMessage.input.getPublish()));
        } catch (final MessageDropException ex) {
            // A MessageDropException ends the message for good: it is counted as failed and
            // dropped, and there is no retry.
            dropMessage(pendingMessage.input, pendingMessage.config, ex);
            pendingMessage.onDone.run();
        } catch (final Exception ex) {
            // Any other exception also ends the message without a retry. If the consumer was
            // stopped meanwhile, consumption is cancelled before onDone runs.
            LOG.warn("{}: Not able to send message on topic '{}' for mqtt-to-pubsub-{} '{}'. The message will not be forwarded.",
                    "Acme Messaging Bridge",
                    pendingMessage.input.getPublish().getTopic(),
                    pendingMessage.config.getId(),
                    mappingName,
                    ex);
            controlCenter.addNotification(NotificationType.MESSAGE_NOT_FORWARDED);
            metrics.markFailed();
            if (isStopped()) {
                cancel(pendingMessage.output, pendingMessage.config);
            }
            pendingMessage.onDone.run();
        }
    }

    private void resend(final @NotNull PendingMessage pendingMessage,
                        final @NotNull ConcurrentLinkedQueue<QueuedMessage> queue) {
        // An empty queue means the mapping produced no Pub/Sub messages; this counts as skipped
        // and finishes the message.
        if (queue.isEmpty()) {
            metrics.markSkipped();
            pendingMessage.onDone.run();
            return;
        }
        if (!pendingMessage.excludedTopics.isEmpty()) {
            // Messages whose topics are in excludedTopics are removed before the send so the resend
            // skips them.
            queue.removeIf(e -> pendingMessage.excludedTopics.contains(e.getTopic()));
        }

        // The sender's future completes normally with a SendResult, and getSuccess is true only
        // when its queue drained or its aggregate failed.
        sender.send(queue, pendingMessage.retry)
                .whenComplete((result, throwable) -> {
                    if (result.getSuccess()) {
                        pendingMessage.onDone.run();
                    } else if (pendingMessage.input.getPublish().getQos() == Qos.AT_MOST_ONCE) {
                        metrics.markDropped();
                        errorLimiter.throttle(mappingName + "-qos0-dropped", () -> {
                            LOG.trace(
                                    "{}: QoS=0 message with mqtt topic '{}' dropped for mqtt-to-pubsub-{} '{}' after the first unsuccessful publish attempt.",
                                    "Acme Messaging Bridge",
                                    pendingMessage.input.getPublish().getTopic(),
                                    pendingMessage.config.getId(),
                                    mappingName);
                        }, (count, duration) -> LOG.trace(
                                "{}: Stop logging and notifying followup errors with the same reason for {}s, because it appeared at least {} times.",
                                "Acme Messaging Bridge",
                                duration.toSeconds(),
                                count));
                        pendingMessage.onDone.run();
                    } else if (isStopped()) {
                        cancel(pendingMessage.output, pendingMessage.config);
                        pendingMessage.onDone.run();
                    } else {
                        // Topics completed on this or any earlier attempt accumulate, so a retry
                        // republishes only to topics that still failed. Example: attempt 1
                        // completes {B} and attempt 2 completes {C}, so attempt 3 excludes {B, C}.
                        final ImmutableSet<String> excludedTopics = result.getCompletedTopics().isEmpty() ?
                                pendingMessage.excludedTopics :
                                ImmutableSet.<String>builder().addAll(pendingMessage.excludedTopics)
                                        .addAll(result.getCompletedTopics())
                                        .build();
                        // The stopped flag is checked again when the delayed task fires, so a stop
                        // during the wait cancels instead of publishing. The retry takes the
                        // config current at that moment and a grown delay for the following wait.
                        scheduler.schedule(() -> {
                            final ConsumerState nextState = state.get();
                            if (nextState.stopped) {
                                cancel(pendingMessage.output, pendingMessage.config);
                                pendingMessage.onDone.run();
                            } else {
                                publish(new PendingMessage(pendingMessage.onDone,
                                        pendingMessage.input,
                                        pendingMessage.output,
                                        nextState.config,
                                        excludedTopics,
                                        nextBackoff(pendingMessage.delayMillis),
                                        true));
                            }
                        }, pendingMessage.delayMillis, TimeUnit.MILLISECONDS);
                    }
                });
    }

    private long nextBackoff(final long delayMillis) {
        // The delay grows by half, is truncated to whole milliseconds and is capped at maxDelay.
        // With initialDelay 1000 and maxDelay 5000 the waits are 1000, 1500, 2250, 3375, then 5062
        // capped to 5000 from then on. A delay of 0 or 1 never grows, because truncation cancels
        // the increase.
        return Math.min(maxDelay, (long) (delayMillis * 1.5));
    }

    private void dropMessage(
            final @NotNull ConsumerInput input,
            final @NotNull MappingConfig config,
            final @NotNull MessageDropException ex) {
        metrics.markFailed();
        metrics.markDropped();
        // Throttled by the exception message. The first lambda logs the drop with its cause and
        // raises the notification carried by the exception; the second logs that further reports
        // are paused.
        errorLimiter.throttle(ex.getMessage(), () -> {
            LOG.warn("{}: Message with mqtt topic '{}' dropped for mqtt-to-pubsub-{} '{}'. Reason: {}",
                    "Acme Messaging Bridge",
                    input.getPublish().getTopic(),
                    config.getId(),
                    mappingName,
                    ex.getMessage(),
                    ex.getCause());
            controlCenter.addNotification(ex.getNotification());
        }, (count, duration) -> LOG.warn(
                "{}: Stop logging and notifying followup errors with the same reason for {}s, because it appeared at least {} times.",
                "Acme Messaging Bridge",
                duration.toSeconds(),
                count));
    }

    private boolean isStopped() {
        return state.get().stopped;
    }

    /**
     * Only logs and cancels through the output. Callers that suspended the message still run
     * onDone themselves afterwards.
     */
    private void cancel(final @NotNull ConsumerOutput output, final @NotNull MappingConfig config) {
        LOG.debug("{}: Message consumption cancelled as mqtt-to-pubsub-{} '{}' was already stopped.",
                "Acme Messaging Bridge",
                config.getId(),
                mappingName);
        output.cancelConsumption();
    }

    public void stop() {
        // setConfig copies the stopped flag, so once stopped is set to true, later config changes
        // keep it true.
        state.updateAndGet(s -> new ConsumerState(true, s.config));
    }

    private static final class ConsumerState {

        private final boolean stopped;

        @NotNull
        private final MappingConfig config;

        private ConsumerState(final boolean stopped, final @NotNull MappingConfig config) {
            this.stopped = stopped;
            this.config = config;
        }
    }

    /**
     * Context of one attempt: the completion callback shared by all attempts of a message, the
     * original input and output, the config to convert with, the topics to skip, the wait before
     * the next retry, and whether this attempt is a retry.
     */
    private static final class PendingMessage {

        @NotNull
        private final Runnable onDone;

        @NotNull
        private final ConsumerInput input;

        @NotNull
        private final ConsumerOutput output;

        @NotNull
        private final MappingConfig config;

        @NotNull
        private final ImmutableSet<String> excludedTopics;

        private final long delayMillis;

        private final boolean retry;

        public PendingMessage(
                final @NotNull Runnable onDone,
                final @NotNull ConsumerInput input,
                final @NotNull ConsumerOutput output,
                final @NotNull MappingConfig config,
                final @NotNull ImmutableSet<String> excludedTopics,
                final long delayMillis,
                final boolean retry) {
            this.onDone = onDone;
            this.input = input;
            this.output = output;
            this.config = config;
            this.excludedTopics = excludedTopics;
            this.delayMillis = delayMillis;
            this.retry = retry;
        }
    }
}
