/*
 * Publishes every message in a shared queue to Google Cloud Pub/Sub and reports through one future
 * whether anything is left to send. createFutures starts one publish per queued message and maps
 * each response onto a settable future that holds either the message's topic or the error. send
 * joins these with successfulAsList and turns the outcome into a SendResult. The queue is the
 * shared state: a message is removed when it is acknowledged or dropped as oversized, and stays on
 * any other failure, so what remains after a send is what a caller has to retry.
 */
package app.pubsub2;

import com.google.api.core.ApiFuture;
import com.google.api.core.ApiFutureCallback;
import com.google.api.core.ApiFutures;
import com.google.api.gax.rpc.ApiException;
import com.google.api.gax.rpc.StatusCode;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.SettableFuture;
import com.hivemq.extension.sdk.api.services.controlcenter.ControlCenterService;

import hps.logging.ErrorLogThrottle;
import hps.ordering.MessageInterceptor;
import hps.metrics.ExtensionMetrics;
import hps.mapping.QueuedMessage;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PubSubSender {

    @NotNull
    private static final Logger logger = LoggerFactory.getLogger(PubSubSender.class);

    @NotNull
    private final ErrorLogThrottle errorLimiter;

    @NotNull
    private final ExtensionMetrics metrics;

    @Nullable
    private final MessageInterceptor messageInterceptor;

    @NotNull
    private final ControlCenterService controlCenter;

    @NotNull
    private final String mappingId;

    @NotNull
    private final String mappingName;

    @NotNull
    private final String projectId;

    public PubSubSender(
            @NotNull final ErrorLogThrottle errorLimiter,
            @NotNull final ExtensionMetrics metrics,
            @Nullable final MessageInterceptor messageInterceptor,
            @NotNull final ControlCenterService controlCenter,
            @NotNull final String mappingId,
            @NotNull final String mappingName,
            @NotNull final String projectId) {
        this.errorLimiter = errorLimiter;
        this.metrics = metrics;
        this.messageInterceptor = messageInterceptor;
        this.controlCenter = controlCenter;
        this.mappingId = mappingId;
        this.mappingName = mappingName;
        this.projectId = projectId;
    }

    /**
     * Both callbacks complete the returned future normally with a SendResult. success is true only
     * through EMPTY, which is used when the queue drained or the aggregate future failed.
     * Otherwise the result has success false and carries the topics that need no resend.
     */
    public @NotNull CompletableFuture<SendResult> send(
            final @NotNull ConcurrentLinkedQueue<QueuedMessage> queue, final boolean retry) {
        final ImmutableList<SettableFuture<String>> futures = createFutures(queue, retry);
        final CompletableFuture<SendResult> future = new CompletableFuture<>();
        // successfulAsList waits for every per-message future and puts null in place of a failed
        // one instead of failing as a whole, so the callback sees every outcome at once.
        // Runnable::run runs the callback on the thread that completes the last future.
        Futures.addCallback(Futures.successfulAsList(futures), new FutureCallback<>() {
            @Override
            public void onSuccess(final @NotNull List<String> results) {
                // The queue is checked only after all publishes have settled. It is empty only
                // when every message was acknowledged or dropped as oversized, so nothing remains
                // to resend.
                if (queue.isEmpty()) {
                    future.complete(SendResult.EMPTY);
                } else {
                    // Each entry is the topic of a message whose publish completed or was dropped
                    // as oversized; hard publish failures make successfulAsList yield null for
                    // that entry and leave the message queued, so after both filters this set
                    // holds topics whose messages all completed.
                    final ImmutableSet<String> completedTopics =
                            results.stream().filter(Objects::nonNull)
                                    .filter(topic -> queue.stream().noneMatch(message -> message.getTopic().equals(topic)))
                                    .collect(ImmutableSet.toImmutableSet());
                    // Example: the queue holds A1, A2 and B1; A1 and B1 succeed and A2 fails with
                    // NOT_FOUND. The results are [A, null, B], and A2 is still queued, so A is
                    // filtered out and the result is (false, {B}).
                    future.complete(new SendResult(false, completedTopics));
                }
            }

            @Override
            public void onFailure(final @NotNull Throwable t) {
                // Reached only if the aggregate future itself fails. The result is still EMPTY,
                // whose success flag is true, so the consumer finishes the message without a
                // retry.
                logger.error("Overall sending failed.", t);
                future.complete(SendResult.EMPTY);
            }
        }, Runnable::run);
        return future;
    }

    /**
     * Publishes start eagerly while the loop walks the queue, and the returned futures are in
     * queue order. Iteration over a ConcurrentLinkedQueue is weakly consistent, so callbacks that
     * remove messages while the loop is still running do not break it.
     */
    private ImmutableList<SettableFuture<String>> createFutures(
            final @NotNull ConcurrentLinkedQueue<QueuedMessage> queue, final boolean retry) {
        final ImmutableList.Builder<SettableFuture<String>> futuresBuilder = new ImmutableList.Builder<>();
        for (final QueuedMessage message : queue) {
            final SettableFuture<String> future = SettableFuture.create();
            // publish() runs before the metrics and the interceptor hook, so the request is
            // already in flight when beforeSend receives the ordering key.
            final ApiFuture<String> responseFuture = message.publish();
            metrics.markSendAttempt();
            // Every attempt counts as a send attempt; attempts made with retry set also count as
            // resends.
            if (retry) {
                metrics.markResend();
            }
            if (messageInterceptor != null) {
                messageInterceptor.beforeSend(message.getOrderingKey());
            }
            // Runnable::run executes the callback on the thread that completes the Pub/Sub future,
            // with no extra executor.
            ApiFutures.addCallback(responseFuture, new ApiFutureCallback<>() {
                @Override
                public void onSuccess(final @NotNull String messageId) {
                    metrics.markSent();
                    if (retry) {
                        logger.info(
                                "{}: Message resend attempt to Google Cloud Pub/Sub topic '{}' in the project '{}' succeeded.",
                                "Acme Messaging Bridge",
                                message.getTopic(),
                                projectId);
                    }
                    // The message is removed before its future is set, so by the time send's
                    // aggregate callback checks the queue, this message is gone.
                    queue.remove(message);
                    future.set(message.getTopic());
                }

                @Override
                public void onFailure(final @NotNull Throwable throwable) {
                    metrics.markFailed();
                    // INVALID_ARGUMENT is handled as an oversized request that cannot succeed. The
                    // message is removed and its future is set to the topic as if completed, which
                    // keeps it out of any resend.
                    if (throwable instanceof ApiException
                            && ((ApiException) throwable).getStatusCode().getCode() ==
                            StatusCode.Code.INVALID_ARGUMENT) {
                        dropOversized();
                        message.markFailed();
                        future.set(message.getTopic());
                        return;
                    } else if (throwable instanceof ApiException
                            && ((ApiException) throwable).getStatusCode().getCode() == StatusCode.Code.NOT_FOUND) {
                        // A missing topic or project is warned about only on the first attempt.
                        // Retries fail quietly here but are still counted as failed.
                        if (!retry) {
                            logger.warn(
                                    "{}: Sending a message to Google Cloud Pub/Sub failed because the topic '{}' and/or the project '{}' does not exist. An attempt is made to send the message again.",
                                    "Acme Messaging Bridge",
                                    message.getTopic(),
                                    projectId);
                        }
                    } else {
                        // Any other error goes through the throttle, keyed by the exception class.
                        // The first lambda logs the error; the second logs that logging is paused,
                        // using the count and duration the throttle supplies.
                        errorLimiter.throttle("SEND_TO_PUB_SUB_FAILED " + throwable.getClass().getName(),
                                () -> logger.error("{}: Sending a message to Google Cloud Pub/Sub failed.",
                                        "Acme Messaging Bridge",
                                        throwable),
                                (count, duration) -> logger.warn(
                                        "{}: Stop logging Google Cloud Pub/Sub sending error for {}s, because it appeared at least {} times.",
                                        "Acme Messaging Bridge",
                                        duration.toSeconds(),
                                        count));
                    }
                    // The message stays in the queue. Setting the exception turns this entry into
                    // null in successfulAsList, so the topic is not reported as completed.
                    message.markFailed();
                    future.setException(throwable);
                }

                // The drop is counted and the message removed before the throttled part runs, so
                // the drop takes effect even when the warning and the control-center notification
                // are suppressed.
                private void dropOversized() {
                    metrics.markDropped();
                    queue.remove(message);
                    final String reason = "Google Cloud Pub/Sub request size exceeded";
                    errorLimiter.throttle(reason, () -> {
                        logger.warn(
                                "{}: Message to Google Cloud Pub/Sub topic '{}' dropped for mqtt-to-pubsub-{} '{}'. Reason: {}",
                                "Acme Messaging Bridge",
                                message.getTopic(),
                                mappingId,
                                mappingName,
                                reason);
                        controlCenter.addNotification(NotificationType.REQUEST_SIZE_EXCEEDED);
                    }, (count, duration) -> logger.warn(
                            "{}: Stop logging and notifying followup errors with the same reason for {}s, because it appeared at least {} times.",
                            "Acme Messaging Bridge",
                            duration.toSeconds(),
                            count));
                }
            }, Runnable::run);
            futuresBuilder.add(future);
        }
        return futuresBuilder.build();
    }

    /**
     * Immutable outcome of one send: success means no queued message remains, and completedTopics
     * lists topics that a later resend should skip. The constructor is private, so instances come
     * only from EMPTY or the send callback.
     */
    public static final class SendResult {

        /**
         * Shared result with success true and no topics, used when the queue drained or the
         * aggregate failed.
         */
        @NotNull
        private static final SendResult EMPTY = new SendResult(true, ImmutableSet.of());

        private final boolean success;

        @NotNull
        private final ImmutableSet<String> completedTopics;

        private SendResult(final boolean success, final @NotNull ImmutableSet<String> completedTopics) {
            this.success = success;
            this.completedTopics = completedTopics;
        }

        public boolean getSuccess() {
            return success;
        }

        public @NotNull ImmutableSet<String> getCompletedTopics() {
            return completedTopics;
        }
    }
}
