/*
 * Validates a parsed Pub/Sub bridge configuration and turns every problem found into one failure
 * message. The single entry point runs a fixed chain of static checks: license limits, overall
 * completeness and id uniqueness, connections and their authentication files, internal options,
 * both mapping directions and both transformer directions. Each check appends human-readable
 * messages to a shared error list instead of stopping, so one run reports every problem at once.
 * Only the license check reads instance state, and when it adds errors the license listener is
 * told the configuration changed.
 */
package app.licensing;

import com.google.common.annotations.VisibleForTesting;
import com.hivemq.extension.sdk.api.packets.publish.PayloadFormatIndicator;
import com.hivemq.extension.sdk.api.services.admin.LicenseEdition;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.EnabledEntity;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.InternalOptionEntity;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.PubSubConfigEntity;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.connection.AuthenticationEntity;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.connection.PubSubConnectionEntity;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.connection.ServiceAccountAuthenticationEntity;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.connection.WorkloadIdentityAuthenticationEntity;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.mapping.MappingEntity;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.mapping.MqttPublishFieldsEntity;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.mapping.MqttToPubSubMappingEntity;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.mapping.PubSubAttributeEntity;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.mapping.PubSubSubscriptionEntity;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.mapping.PubSubToMqttMappingEntity;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.mapping.orderingkey.FixedKeyOrderingKeyEntity;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.mapping.orderingkey.MqttTopicOrderingKeyEntity;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.mapping.orderingkey.NoneOrderingKeyEntity;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.mapping.orderingkey.OrderingKeyEntity;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.transformer.MqttToPubSubTransformerEntity;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.transformer.PubSubToMqttTransformerEntity;
import com.hivemq.extensions.google.cloud.pubsub.config.entity.transformer.TransformerEntity;
import com.hivemq.platform.sdk.api.services.licensing.PlatformLicenseInformation;

import app.config.loading.ConfigValidator;
import hps.credentials.KeyFileCredentialsProvider;
import hps.license.limit.LicenseLimit;
import hps.options.BackoffConfig;
import hps.options.ExtensionConfiguration;
import hps.options.PublisherOptions;
import hps.options.SubscriberOptions;
import hps.util.StringUtils;
import hps.util.TopicValidator;
import hps.validation.ValidationResult;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements the generic config validator for the Pub/Sub entity tree; the two fields set in the
 * constructor are the only state, and every check method is static.
 */
public class PubSubConfigValidator implements ConfigValidator<PubSubConfigEntity> {

    /**
     * Whole-string match of word characters and '-'; in Java '\w' is ASCII letters, digits and '_'
     * unless Unicode classes are enabled, so "a.b" or "ä" fail, and the '+' means an empty id
     * never matches.
     */
    private static final @NotNull Pattern ID_PATTERN = Pattern.compile("[\\w_-]+");

    /**
     * Source of the current license information for the limit check, and the object notified when
     * that check finds the configuration over its limits.
     */
    private final @NotNull PubSubLicenseListener licenseContext;
    /**
     * Directory that relative authentication file paths are resolved against before checking that
     * the file exists.
     */
    private final @NotNull Path basePath;

    public PubSubConfigValidator(
            final @NotNull PubSubLicenseListener licenseContext,
            final @NotNull Path basePath) {
        this.licenseContext = licenseContext;
        this.basePath = basePath;
    }

    /**
     * Runs every check in a fixed order into one list, so messages appear grouped by check; any
     * entry at all makes the result a failure, and an empty list means success.
     */
    @Override
    public @NotNull ValidationResult validate(final @NotNull PubSubConfigEntity pubSubConfigEntity) {
        final List<String> errors = new ArrayList<>();

        // Runs first, while the list is still empty, so the emptiness test below sees only
        // license-limit errors and not errors from later checks.
        checkLicenseLimits(pubSubConfigEntity, errors, licenseContext.getLicenseInformation());
        if (!errors.isEmpty()) {
            // Notifies the license listener only when the configured counts exceed the edition's
            // limits; other validation errors do not trigger this.
            licenseContext.markConfigurationChanged();
        }

        // Completeness and id uniqueness span all four entry lists together, so they are checked
        // once here rather than per list.
        checkConfigCompleteness(pubSubConfigEntity, errors);
        checkConnections(pubSubConfigEntity.getPubSubConnectionEntities(), basePath, errors);

        checkInternalOptions(pubSubConfigEntity.getInternalOptions(), errors);
        // The first call checks that each option has a non-empty key and value; this one checks
        // whether the keys are recognised at all, so one bad option can yield messages from both.
        checkInternalConfigKeys(pubSubConfigEntity.getInternalOptions(), errors);

        checkPubSubToMqttMappings(pubSubConfigEntity.getPubSubToMqttMappingEntities(), errors);
        checkMqttToPubSubMappings(pubSubConfigEntity.getMqttToPubSubMappingEntities(), errors);

        checkMqttToPubSubTransformers(pubSubConfigEntity.getMqttToPubSubTransformerEntities(), errors);
        checkPubSubToMqttTransformers(pubSubConfigEntity.getPubSubToMqttTransformerEntities(), errors);

        // The joined text from formatErrors goes into the failure, so callers get a single string
        // listing all problems.
        if (!errors.isEmpty()) {
            return ValidationResult.failure(formatErrors(errors));
        }
        return ValidationResult.success();
    }

    /**
     * Counts only enabled entries, so disabled mappings and transformers never use up license
     * capacity; for example three enabled and two disabled mappings against a limit of three pass.
     */
    private static void checkLicenseLimits(
            final @NotNull PubSubConfigEntity pubSubConfigEntity,
            final @NotNull List<String> errors,
            final @NotNull PlatformLicenseInformation licenseInformation) {
        // Only the starter edition is limited.
        if (licenseInformation.getEdition() != LicenseEdition.STARTER) {
            // Every non-starter edition returns here with no errors added.
            return;
        }

        // The limit comes from the license per category; a count strictly greater than it is an
        // error, so equal to the limit still passes.
        final long mqttToPulsarMappings =
                pubSubConfigEntity.getMqttToPubSubMappingEntities().stream().filter(EnabledEntity::isEnabled).count();
        final long mqttToPulsarLimit = LicenseLimit.MQTT_TO_PUBSUB_MAPPINGS.getLimit(licenseInformation);
        if (mqttToPulsarMappings > mqttToPulsarLimit) {
            errors.add(String.format(
                    "Exceeded HiveMQ license limit: Configured %d <mqtt-to-pubsub-mappings>, maximum is %d.",
                    mqttToPulsarMappings,
                    mqttToPulsarLimit));
        }

        final long pulsarToMqttMappings =
                pubSubConfigEntity.getPubSubToMqttMappingEntities().stream().filter(EnabledEntity::isEnabled).count();
        final long pulsarToMqttLimit = LicenseLimit.PUBSUB_TO_MQTT_MAPPINGS.getLimit(licenseInformation);
        if (pulsarToMqttMappings > pulsarToMqttLimit) {
            errors.add(String.format(
                    "Exceeded HiveMQ license limit: Configured %d <pubsub-to-mqtt-mappings>, maximum is %d.",
                    pulsarToMqttMappings,
                    pulsarToMqttLimit));
        }

        final long mqttToPulsarTransformers =
                pubSubConfigEntity.getMqttToPubSubTransformerEntities().stream().filter(EnabledEntity::isEnabled).count();
        final long mqttToPulsarTransformerLimit = LicenseLimit.MQTT_TO_PUBSUB_TRANSFORMERS.getLimit(licenseInformation);
        if (mqttToPulsarTransformers > mqttToPulsarTransformerLimit) {
            errors.add(String.format(
                    "Exceeded HiveMQ license limit: Configured %d <mqtt-to-pubsub-transformers>, maximum is %d.",
                    mqttToPulsarTransformers,
                    mqttToPulsarTransformerLimit));
        }

        final long pulsarToMqttTransformers =
                pubSubConfigEntity.getPubSubToMqttTransformerEntities().stream().filter(EnabledEntity::isEnabled).count();
        final long pulsarToMqttTransformerLimit = LicenseLimit.PUBSUB_TO_MQTT_TRANSFORMERS.getLimit(licenseInformation);
        if (pulsarToMqttTransformers > pulsarToMqttTransformerLimit) {
            errors.add(String.format(
                    "Exceeded HiveMQ license limit: Configured %d <pubsub-to-mqtt-transformers>, maximum is %d.",
                    pulsarToMqttTransformers,
                    pulsarToMqttTransformerLimit));
        }
    }

    /**
     * Three independent checks: at least one entry exists, at least one entry is enabled, and ids
     * are unique across mappings and transformers of both directions.
     */
    private static void checkConfigCompleteness(
            final @NotNull PubSubConfigEntity pubSubConfigEntity, final @NotNull List<String> errors) {

        // True only when all four lists are empty; in that case the later checks would add only
        // noise, hence the early return.
        final var isMissingConfig = Stream.of(pubSubConfigEntity.getMqttToPubSubMappingEntities(),
                        pubSubConfigEntity.getMqttToPubSubTransformerEntities(),
                        pubSubConfigEntity.getPubSubToMqttMappingEntities(),
                        pubSubConfigEntity.getPubSubToMqttTransformerEntities())
                .allMatch(List::isEmpty);

        if (isMissingConfig) {
            errors.add("The configuration is missing either a transformer or a mapping config.");
            return;
        }

        // Flattens all four lists and fails when no single entry is enabled, such as two mappings
        // both set disabled.
        if (Stream.of(pubSubConfigEntity.getMqttToPubSubMappingEntities(),
                        pubSubConfigEntity.getMqttToPubSubTransformerEntities(),
                        pubSubConfigEntity.getPubSubToMqttMappingEntities(),
                        pubSubConfigEntity.getPubSubToMqttTransformerEntities())
                .flatMap(Collection::stream)
                .noneMatch(EnabledEntity::isEnabled)) {
            errors.add("The configuration is missing enabled mappings or transformers.");
        }

        // Total entry count, compared with the number of distinct ids below; a difference means at
        // least one id repeats.
        final var numberConfigEntries = Stream.of(pubSubConfigEntity.getMqttToPubSubMappingEntities(),
                        pubSubConfigEntity.getMqttToPubSubTransformerEntities(),
                        pubSubConfigEntity.getPubSubToMqttMappingEntities(),
                        pubSubConfigEntity.getPubSubToMqttTransformerEntities())
                .mapToLong(List::size)
                .sum();
        // Ids from all four lists form one stream, so a mapping and a transformer may not share an
        // id; for example ids a, b, a give 3 entries but 2 distinct ids and an error. Connection
        // ids are not part of this count.
        final var totalNumberOfUniqueIds = Stream.of(pubSubConfigEntity.getMqttToPubSubMappingEntities()
                                .stream()
                                .<String>map(MappingEntity::getId),
                        pubSubConfigEntity.getMqttToPubSubTransformerEntities()
                                .stream()
                                .<String>map(TransformerEntity::getId),
                        pubSubConfigEntity.getPubSubToMqttMappingEntities()
                                .stream()
                                .<String>map(MappingEntity::getId),
                        pubSubConfigEntity.getPubSubToMqttTransformerEntities()
                                .stream()
                                .<String>map(TransformerEntity::getId))
                .flatMap(Function.identity())
                .distinct()
                .count();

        // Reports one message in total, no matter how many ids repeat or which ones.
        if (numberConfigEntries != totalNumberOfUniqueIds) {
            errors.add("The configuration contains duplicate ids.");
        }
    }

    /**
     * Each connection is checked independently; an empty list adds no errors here.
     */
    private static void checkConnections(
            final @NotNull List<PubSubConnectionEntity> connectionEntities,
            final @NotNull Path basePath,
            final @NotNull List<String> errors) {
        for (final var connectionEntity : connectionEntities) {
            checkId(connectionEntity.getId(), "Google Cloud Pub/Sub connection", errors);
            checkProjectId(connectionEntity.getProjectId(), errors);
            checkAuthentication(connectionEntity.getAuthenticationEntities(), basePath, errors);
        }
    }

    /**
     * Only emptiness is checked; the project id's format is not examined.
     */
    private static void checkProjectId(
            final @NotNull String projectId, final @NotNull List<String> errors) {
        if (projectId.isEmpty()) {
            errors.add("A Google Cloud Pub/Sub connection is missing a Google Cloud project ID.");
        }
    }

    /**
     * Requires exactly one authentication entry, then checks that its kind is known and its
     * non-blank file path points to an existing regular file.
     */
    private static void checkAuthentication(
            final @NotNull List<AuthenticationEntity> authenticationEntities,
            final @NotNull Path basePath,
            final @NotNull List<String> errors) {
        // Returns after the count error because with zero or several entries there is no single
        // path to check.
        if (authenticationEntities.size() != 1) {
            errors.add(
                    "A Google Cloud Pub/Sub connection has zero or multiple authentication types. Exactly one must be configured.");
            return;
        }

        final AuthenticationEntity authenticationEntity = authenticationEntities.get(0);
        // The path is trimmed, so surrounding whitespace neither counts as content nor reaches the
        // file lookup; a path of only spaces is treated as empty.
        final String path = authenticationEntity.getPath().trim();

        // The literal IGNORED skips both the type check and the file lookup, and the comparison is
        // case-sensitive.
        if (path.equals("IGNORED")) {
            return;
        } else if (authenticationEntity instanceof ServiceAccountAuthenticationEntity) {
            if (path.isEmpty()) {
                errors.add("A service account is missing a file path.");
                return;
            }
        } else if (authenticationEntity instanceof WorkloadIdentityAuthenticationEntity) {
            if (path.isEmpty()) {
                errors.add("A workload identity is missing a file path.");
                return;
            }
        } else {
            errors.add(
                    "A Google Cloud Pub/Sub connection has an unknown authentication. Only `service-account` and `workload-identity` are supported.");
            return;
        }

        // Both supported kinds reach this point with a non-empty path; the path is resolved
        // against basePath by the credentials provider, so a relative "keys/sa.json" is looked up
        // under that directory.
        final File file = KeyFileCredentialsProvider.resolveFile(basePath, path);
        // isRegularFile is false for a missing path and for a directory, so either adds the
        // message with the trimmed path as configured.
        if (!Files.isRegularFile(file.toPath())) {
            errors.add("Could not find the authentication file at path: " + path);
        }
    }

    /**
     * Key and value are checked separately, so an option with both empty adds two messages.
     */
    private static void checkInternalOptions(
            final @NotNull List<InternalOptionEntity> internalOptionEntities, final @NotNull List<String> errors) {
        if (internalOptionEntities.isEmpty()) {
            return;
        }

        for (final var internalOptionEntity : internalOptionEntities) {
            if (internalOptionEntity.getKey().isEmpty()) {
                errors.add("An internal option is missing a key.");
            }
            if (internalOptionEntity.getValue().isEmpty()) {
                errors.add("An internal option is missing a value.");
            }
        }
    }

    /**
     * The option objects built below are discarded at once; only what their construction does to
     * the collector matters here.
     */
    private static void checkInternalConfigKeys(
            final @NotNull List<InternalOptionEntity> internalOptionEntities, final @NotNull List<String> errors) {
        // Wraps the configured internal options so the constructors below can read them, and keeps
        // track of the keys that none of them use.
        final var internalOptionMap = new UnsupportedKeyCollector(internalOptionEntities);

        // Each option holder reads its known keys from the collector; keys left over are unsupported.
        new PublisherOptions(internalOptionMap);
        new SubscriberOptions(internalOptionMap);
        new ExtensionConfiguration(internalOptionMap);
        new BackoffConfig(internalOptionMap);

        // All four holders must have been built before this query, since keys read by a later
        // holder would otherwise be reported as unsupported.
        if (internalOptionMap.hasUnsupportedKeys()) {
            errors.add("Unsupported internal configuration keys: " + internalOptionMap.getUnsupportedKeys());
        }
    }

    /**
     * Per mapping checks the id, the target MQTT topics, the source subscriptions and the optional
     * publish fields; messages carry the mapping id so each can be traced.
     */
    private static void checkPubSubToMqttMappings(
            final @NotNull List<PubSubToMqttMappingEntity> pubSubToMqttMappingEntities,
            final @NotNull List<String> errors) {
        if (pubSubToMqttMappingEntities.isEmpty()) {
            return;
        }

        for (final var pubSubToMqttMappingEntity : pubSubToMqttMappingEntities) {
            checkId(pubSubToMqttMappingEntity.getId(), "Google Cloud Pub/Sub to MQTT mapping", errors);
            checkMqttTopics(
                    pubSubToMqttMappingEntity.getMqttTopics(),
                    pubSubToMqttMappingEntity.getId(),
                    errors);
            checkSubscriptions(pubSubToMqttMappingEntity.getPubSubSubscriptionEntities(),
                    pubSubToMqttMappingEntity.getId(),
                    "Google Cloud Pub/Sub to MQTT mapping",
                    errors);
            checkMqttPublishFields(
                    pubSubToMqttMappingEntity.getMqttPublishFieldsEntity(),
                    pubSubToMqttMappingEntity.getId(),
                    errors);
        }
    }

    /**
     * Reports an empty list once; otherwise each distinct topic is checked for emptiness, encoded
     * length and MQTT topic syntax.
     */
    private static void checkMqttTopics(
            final @NotNull List<String> mqttTopics, final @NotNull String mappingId, final @NotNull List<String> errors) {
        if (mqttTopics.isEmpty()) {
            errors.add(
                    "Google Cloud Pub/Sub to MQTT mapping '" + mappingId + "' is missing MQTT topics.");
        } else {
            // distinct means a topic listed twice is checked, and reported, only once.
            mqttTopics.stream().distinct().forEach(topic -> {
                if (topic.isEmpty()) {
                    errors.add(
                            "Google Cloud Pub/Sub to MQTT mapping '" +
                                    mappingId +
                                    "' has an empty MQTT topic.");
                    // Skips the length and syntax checks for an empty topic, so it gets just one
                    // message.
                    return;
                }

                // 65535 is the largest length an MQTT UTF-8 string can carry, so the limit is
                // applied to the value from utf8Length rather than to the char count.
                final int topicLength = StringUtils.utf8Length(topic);

                if (topicLength > 65535) {
                    errors.add("Google Cloud Pub/Sub to MQTT mapping '" + mappingId +
                            "' has an MQTT topic that is too long. It must not be longer " +
                            "than 65535 characters, but it has " + topicLength + " characters.");
                }

                // Plain topics are checked here, not filters, so names that contain wildcards are
                // expected to be rejected as publish targets.
                if (!TopicValidator.isValidTopic(topic)) {
                    errors.add("Google Cloud Pub/Sub to MQTT mapping '" + mappingId +
                            "' has an invalid MQTT topic '" + topic + "'.");
                }
            });
        }
    }

    /**
     * Publish fields are optional; when present the expiry interval, payload format indicator and
     * QoS are range-checked.
     */
    private static void checkMqttPublishFields(
            final @Nullable MqttPublishFieldsEntity mqttPublishFieldsEntity,
            final @NotNull String mappingId,
            final @NotNull List<String> errors) {
        if (mqttPublishFieldsEntity == null) {
            return;
        }

        if (mqttPublishFieldsEntity.getMessageExpiryInterval() != null) {
            // The getter's value is tested for null above before it is unboxed into a primitive
            // long here.
            final long messageExpiryInterval = mqttPublishFieldsEntity.getMessageExpiryInterval();
            if (messageExpiryInterval < 0) {
                errors.add("Google Cloud Pub/Sub to MQTT mapping '" + mappingId +
                        "' has MQTT publish fields with a negative message expiry interval '" +
                        mqttPublishFieldsEntity.getMessageExpiryInterval() + "'.");
            }
            // 4294967295 is the largest four-byte unsigned integer, the widest value the MQTT
            // expiry interval can hold; both bounds are checked, so a value is reported by at most
            // one of them.
            if (messageExpiryInterval > 4_294_967_295L) {
                errors.add("Google Cloud Pub/Sub to MQTT mapping '" +
                        mappingId +
                        "' has MQTT publish fields with a message expiry interval '" +
                        mqttPublishFieldsEntity.getMessageExpiryInterval() +
                        "' that exceeds the maximum of '4294967295' seconds.");
            }
        }

        final String payloadFormatIndicator = mqttPublishFieldsEntity.getPayloadFormatIndicator();

        // Comparison is against the enum constant names and is case-sensitive, so "UTF_8" passes
        // but "utf_8" or "utf-8" fail; null means the field was not set and is allowed.
        if (payloadFormatIndicator != null &&
                !payloadFormatIndicator.equals(PayloadFormatIndicator.UTF_8.name()) &&
                !payloadFormatIndicator.equals(PayloadFormatIndicator.UNSPECIFIED.name())) {
            errors.add("Google Cloud Pub/Sub to MQTT mapping '" + mappingId +
                    "' has MQTT publish fields with an invalid Payload format indicator '" +
                    mqttPublishFieldsEntity.getPayloadFormatIndicator() +
                    "'. Only 'UTF_8' and 'UNSPECIFIED' are allowed.");
        }

        // MQTT defines only QoS levels 0, 1 and 2; for example 3 or -1 add the message.
        if (mqttPublishFieldsEntity.getQos() < 0 || mqttPublishFieldsEntity.getQos() > 2) {
            errors.add("Google Cloud Pub/Sub to MQTT mapping '" +
                    mappingId +
                    "' has MQTT publish fields with an invalid QoS '" +
                    mqttPublishFieldsEntity.getQos() +
                    "'. Only '0', '1', and '2' are allowed.");
        }
    }

    /**
     * Per mapping checks the id, source topic filters, target Pub/Sub topics and attributes,
     * reusing the filter check shared with transformers.
     */
    private static void checkMqttToPubSubMappings(
            final @NotNull List<MqttToPubSubMappingEntity> mqttToPubSubMappingEntities,
            final @NotNull List<String> errors) {
        if (mqttToPubSubMappingEntities.isEmpty()) {
            return;
        }

        for (final var mqttToPubSubMappingEntity : mqttToPubSubMappingEntities) {
            checkId(mqttToPubSubMappingEntity.getId(), "MQTT to Google Cloud Pub/Sub mapping", errors);
            checkMqttTopicFilters(
                    mqttToPubSubMappingEntity.getMqttTopicFilters(),
                    mqttToPubSubMappingEntity.getId(),
                    "MQTT to Google Cloud Pub/Sub mapping",
                    errors);
            checkPubSubTopics(mqttToPubSubMappingEntity, errors);
            checkPubSubAttributes(mqttToPubSubMappingEntity, errors);
        }
    }

    /**
     * An empty topic list is an error; otherwise each distinct topic entity gets its name and
     * ordering key checked.
     */
    private static void checkPubSubTopics(
            final @NotNull MqttToPubSubMappingEntity mapping, final @NotNull List<String> errors) {
        if (mapping.getPubSubTopicEntities().isEmpty()) {
            errors.add("MQTT to Google Cloud Pub/Sub mapping '" + mapping.getId() +
                    "' is missing Google Cloud Pub/Sub topics.");
        } else {
            // distinct relies on the topic entity's equals, so entries equal by it are checked
            // once; checkResourceName applies the same naming rules as for subscriptions.
            mapping.getPubSubTopicEntities().stream().distinct().forEach(pubSubTopicEntity -> {
                checkResourceName(pubSubTopicEntity.getName(),
                        mapping.getId(),
                        "MQTT to Google Cloud Pub/Sub mapping",
                        "Google Cloud Pub/Sub topic",
                        errors);
                checkOrderingKey(pubSubTopicEntity.getOrderingKeyEntity(), mapping.getId(), errors);
            });
        }
    }

    /**
     * A missing ordering key, the none type and the MQTT-topic type need no checks; only a fixed
     * key's value is validated.
     */
    private static void checkOrderingKey(
            final @Nullable OrderingKeyEntity orderingKeyEntity,
            final @NotNull String mappingId,
            final @NotNull List<String> errors) {
        if (orderingKeyEntity == null) {
            return;
        }

        final OrderingKeyEntity.Type type = orderingKeyEntity.getType();
        if (type instanceof NoneOrderingKeyEntity || type instanceof MqttTopicOrderingKeyEntity) {
            return;
        }
        // Any other type falls through without errors, since only the fixed-key case is examined.
        if (type instanceof FixedKeyOrderingKeyEntity) {
            final String value = ((FixedKeyOrderingKeyEntity) type).getValue();

            // An empty fixed key adds the message but does not return; the length check below
            // cannot fire for it.
            if (value.isEmpty()) {
                errors.add(
                        "MQTT to Google Cloud Pub/Sub mapping '" +
                                mappingId +
                                "' is missing a fixed key ordering key.");
            }

            // Shortcut: one UTF-16 unit encodes to at most three UTF-8 bytes, so 256 chars give at
            // most 768 bytes and cannot exceed 1024; only longer strings pay for the
            // encoded-length count.
            if (value.length() > 256) {
                final int fixedKeyLength = StringUtils.utf8Length(value);
                if (fixedKeyLength > 1024) {
                    errors.add("MQTT to Google Cloud Pub/Sub mapping '" +
                            mappingId +
                            "' has a fixed key ordering key '" +
                            value +
                            "' that is too long '" +
                            fixedKeyLength +
                            "'. It must not be longer " +
                            "than 1024 characters.");
                }
            }
        }
    }

    /**
     * Checks the attribute count and then every key, and every value that is present.
     */
    private static void checkPubSubAttributes(
            final @NotNull MqttToPubSubMappingEntity mapping, final @NotNull List<String> errors) {
        if (mapping.getPubSubAttributeEntities().isEmpty()) {
            return;
        }

        // A count over 100 is reported once, and the loop below still checks each attribute, so
        // one mapping can produce this message plus per-attribute ones.
        if (mapping.getPubSubAttributeEntities().size() > 100) {
            errors.add("MQTT to Google Cloud Pub/Sub mapping '" + mapping.getId() +
                    "' has to many Google Cloud Pub/Sub attributes '" +
                    mapping.getPubSubAttributeEntities().size() +
                    "'. The maximum number of '100' attributes must not be exceeded.");
        }

        for (final PubSubAttributeEntity pubSubAttributeEntity : mapping.getPubSubAttributeEntities()) {
            checkAttributeKey(pubSubAttributeEntity.getKey(), mapping.getId(), errors);

            // A null value is allowed and skipped; only present values are length-checked.
            if (pubSubAttributeEntity.getValue() != null) {
                checkAttributeValue(pubSubAttributeEntity.getValue(), mapping.getId(), errors);
            }
        }
    }

    /**
     * Package-visible for tests; checks only length, not characters.
     */
    @VisibleForTesting
    static void checkAttributeKey(
            final @NotNull String key, final @NotNull String mappingId, final @NotNull List<String> errors) {
        // Shortcut: 64 UTF-16 units encode to at most 192 UTF-8 bytes, below the 256 limit, so
        // only longer keys need the encoded count; for example a 100-char ASCII key gives 100 and
        // passes.
        if (key.length() <= 64) {
            return;
        }

        final int keyLength = StringUtils.utf8Length(key);
        if (keyLength > 256) {
            errors.add("MQTT to Google Cloud Pub/Sub mapping '" + mappingId +
                    "' has an attribute key '" +
                    key +
                    "' that is too long '" +
                    keyLength +
                    "'. It must not be longer " +
                    "than 256 characters.");
        }
    }

    /**
     * Package-visible for tests; same pattern as the key check with a larger limit.
     */
    @VisibleForTesting
    static void checkAttributeValue(
            final @NotNull String value, final @NotNull String mappingId, final @NotNull List<String> errors) {
        // 256 UTF-16 units encode to at most 768 bytes, under 1024, so shorter values return
        // without counting.
        if (value.length() <= 256) {
            return;
        }

        final int valueLength = StringUtils.utf8Length(value);
        if (valueLength > 1024) {
            errors.add("MQTT to Google Cloud Pub/Sub mapping '" + mappingId +
                    "' has an attribute value '" +
                    value +
                    "' that is too long '" +
                    valueLength +
                    "'. It must not be longer " +
                    "than 1024 characters.");
        }
    }

    /**
     * Per transformer checks the id, that a class name is given and the MQTT topic filters it
     * listens on.
     */
    private static void checkMqttToPubSubTransformers(
            final @NotNull List<MqttToPubSubTransformerEntity> mqttToPubSubTransformerEntities,
            final @NotNull List<String> errors) {
        if (mqttToPubSubTransformerEntities.isEmpty()) {
            return;
        }

        // The same type label goes into every message so errors name the transformer kind.
        for (final var mqttToPubSubTransformerEntity : mqttToPubSubTransformerEntities) {
            checkId(mqttToPubSubTransformerEntity.getId(), "MQTT to Google Cloud Pub/Sub transformer", errors);
            checkTransformerClass(
                    mqttToPubSubTransformerEntity.getTransformerClass(),
                    "MQTT to Google Cloud Pub/Sub transformer",
                    errors);
            checkMqttTopicFilters(
                    mqttToPubSubTransformerEntity.getMqttTopicFilters(),
                    mqttToPubSubTransformerEntity.getId(),
                    "MQTT to Google Cloud Pub/Sub transformer",
                    errors);
        }
    }

    /**
     * Per transformer checks the id, the class name and the Pub/Sub subscriptions it reads from,
     * using the same subscription check as the mappings.
     */
    private static void checkPubSubToMqttTransformers(
            final @NotNull List<PubSubToMqttTransformerEntity> pubSubToMqttTransformerEntities,
            final @NotNull List<String> errors) {
        if (pubSubToMqttTransformerEntities.isEmpty()) {
            return;
        }

        for (final var pubSubToMqttTransformerEntity : pubSubToMqttTransformerEntities) {
            checkId(pubSubToMqttTransformerEntity.getId(), "Google Cloud Pub/Sub to MQTT transformer", errors);
            checkTransformerClass(
                    pubSubToMqttTransformerEntity.getTransformerClass(),
                    "Google Cloud Pub/Sub to MQTT transformer",
                    errors);
            checkSubscriptions(
                    pubSubToMqttTransformerEntity.getPubSubSubscriptionEntities(),
                    pubSubToMqttTransformerEntity.getId(),
                    "Google Cloud Pub/Sub to MQTT transformer",
                    errors);
        }
    }

    /**
     * Shared by connections, mappings and transformers; objectName starts each message.
     */
    private static void checkId(
            final @NotNull String id, final @NotNull String objectName, final @NotNull List<String> errors) {

        // No return follows, so an empty id also fails the pattern below and yields two messages.
        if (id.isEmpty()) {
            errors.add(objectName + " is missing an ID.");
        }

        // matches() requires the whole id to fit, so one bad character anywhere, such as a space
        // in "my id", fails it.
        if (!ID_PATTERN.matcher(id).matches()) {
            errors.add(
                    objectName +
                            " ID '" +
                            id +
                            "' contains forbidden characters, it must only contain alphanumeric characters, '-' and '_'.");
        }
    }

    /**
     * Reports a missing subscription list once; otherwise checks each distinct subscription name.
     */
    private static void checkSubscriptions(
            final @NotNull List<PubSubSubscriptionEntity> subscriptionEntities,
            final @NotNull String id,
            final @NotNull String mappingType,
            final @NotNull List<String> errors) {
        if (subscriptionEntities.isEmpty()) {
            errors.add(mappingType + " '" + id + "' is missing Google Cloud Pub/Sub subscriptions.");
            return;
        }

        // Mapping to names before distinct means two entries with the same name are checked, and
        // reported, once.
        subscriptionEntities.stream()
                .map(PubSubSubscriptionEntity::getName)
                .distinct()
                .forEach(name -> checkResourceName(name, id, mappingType, "Google Cloud Pub/Sub subscription", errors));
    }

    /**
     * Shared by MQTT-to-Pub/Sub mappings and transformers; mirrors the topic check but validates
     * filter syntax, so wildcards are allowed.
     */
    private static void checkMqttTopicFilters(
            final @NotNull List<String> mqttTopicFilters,
            final @NotNull String id,
            final @NotNull String mappingType,
            final @NotNull List<String> errors) {
        if (mqttTopicFilters.isEmpty()) {
            errors.add(mappingType + " '" + id + "' is missing MQTT topic filters.");
        } else {
            // Duplicate filters are collapsed first, so a repeated invalid filter is reported
            // once.
            mqttTopicFilters.stream().distinct().forEach(filter -> {
                if (filter.isEmpty()) {
                    errors.add(
                            mappingType + " '" + id + "' has an empty MQTT topic filter.");
                    return;
                }

                final int filterLength = StringUtils.utf8Length(filter);

                if (filterLength > 65535) {
                    errors.add(mappingType + " '" + id +
                            "' has an MQTT topic filter that is too long. It must not be longer " +
                            "than 65535 characters, but it has " + filterLength + " characters.");
                }

                // An over-long filter can also get this message, since both checks run for every
                // non-empty filter.
                if (!TopicValidator.isValidTopicFilter(filter)) {
                    errors.add(mappingType + " '" + id + "' has an invalid MQTT topic filter '" + filter + "'.");
                }
            });
        }
    }

    /**
     * Only checks that a class name is present; whether it can be loaded is not tested here.
     */
    private static void checkTransformerClass(
            final @NotNull String className,
            final @NotNull String transformerType,
            final @NotNull List<String> errors) {
        if (className.isEmpty()) {
            errors.add(transformerType + " is missing a transformer class.");
        }
    }

    /**
     * Applies the Pub/Sub resource naming rules to topic and subscription names; the rules are
     * checked independently, so one name can produce several messages.
     */
    private static void checkResourceName(
            final @NotNull String name,
            final @NotNull String id,
            final @NotNull String type,
            final @NotNull String resourceType,
            final @NotNull List<String> errors) {
        // Lengths here are UTF-16 char counts, not encoded bytes; an empty name gets only this
        // message among the first four checks.
        if (name.length() < 3) {
            errors.add(type +
                    " '" +
                    id +
                    "' has a " +
                    resourceType +
                    " name '" +
                    name +
                    "' that is too short. It must be at least three characters long.");
        }
        if (name.length() > 255) {
            errors.add(type +
                    " '" +
                    id +
                    "' has a " +
                    resourceType +
                    " name '" +
                    name +
                    "' that is too long. It must not be longer " +
                    "than 255 characters, but it has " +
                    name.length() +
                    " characters.");
        }
        // Case-sensitive, so "goog-x" is reported but "Goog-x" is not by this rule.
        if (name.startsWith("goog")) {
            errors.add(type +
                    " '" +
                    id +
                    "' has a " +
                    resourceType +
                    " name '" +
                    name +
                    "' that starts with 'goog'.");
        }
        // The emptiness guard keeps charAt(0) from throwing; isLetter accepts any Unicode letter,
        // and index 0 is tested only here.
        if (!name.isEmpty() && !Character.isLetter(name.charAt(0))) {
            errors.add(type +
                    " '" +
                    id +
                    "' has a " +
                    resourceType +
                    " name '" +
                    name +
                    "' that does not start with a letter.");
        }

        // Starts at index 1 because the first character has its own stricter rule above.
        for (int i = 1; i < name.length(); i++) {
            final char character = name.charAt(i);
            if (!isAllowedNameChar(character)) {
                errors.add(type +
                        " '" +
                        id +
                        "' has a " +
                        resourceType +
                        " name '" +
                        name +
                        "' that contains forbidden characters, " +
                        "it must only contain alphanumeric characters, '-', '_', '.', '~', '+' and '%'.");
                // Stops at the first forbidden character, so a name with many of them still gets
                // one message.
                break;
            }
        }
    }

    /**
     * Allowed set for name characters after the first; isLetterOrDigit accepts any Unicode letter
     * or digit, not just ASCII.
     */
    private static boolean isAllowedNameChar(char character) {
        return Character.isLetterOrDigit(character) ||
                character == '-' ||
                character == '_' ||
                character == '.' ||
                character == '~' ||
                character == '+' ||
                character == '%';
    }

    /**
     * Puts each error on its own line, prefixed by a tab and a dash; for example two errors give a
     * header line plus two item lines, each ending in a newline.
     */
    private static @NotNull String formatErrors(final @NotNull List<String> errors) {
        final StringBuilder sb = new StringBuilder();
        // The header starts with "of", so the text reads as the continuation of whatever wording
        // the failure is shown after.
        sb.append("of the following errors: \n");

        for (final String error : errors) {
            sb.append("\t- ").append(error).append("\n");
        }

        return sb.toString();
    }
}
