/*
 * Builds an outgoing Pub/Sub message for one project and enforces naming and size limits as each
 * value is set, so bad input fails with IllegalArgumentException at the setter that received it.
 * Data, attributes and the ordering key go straight into a protobuf PubsubMessage builder, while
 * the topic name is kept aside. build checks that a topic and some content exist, then measures
 * the whole publish request against the size limit. Each interface method forwards to the set or
 * add method of the same meaning.
 */
package app.pubsub;

import com.google.protobuf.ByteString;
import com.google.pubsub.v1.PublishRequest;
import com.google.pubsub.v1.PubsubMessage;
import com.hivemq.extensions.google.cloud.pubsub.api.builders.OutboundPubSubMessageBuilder;
import com.hivemq.extensions.google.cloud.pubsub.api.model.OutboundPubSubMessage;

import hps.model.OutboundPubSubMessageImpl;
import hps.util.StringUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OutboundPubSubMessageBuilderImpl implements OutboundPubSubMessageBuilder {

    /**
     * Used only by build, to form the full topic path when measuring the request size. It is not
     * validated here.
     */
    private final @NotNull String projectId;
    /**
     * Null until setTopicName succeeds, and build refuses to run while it is null. A failed
     * validation leaves the earlier name in place.
     */
    private @Nullable String topicName;
    /**
     * Collects data, attributes and the ordering key. Setting data again replaces the earlier
     * data, and adding an existing attribute key replaces that key's value.
     */
    private final @NotNull PubsubMessage.Builder messageBuilder = PubsubMessage.newBuilder();

    public OutboundPubSubMessageBuilderImpl(final @NotNull String projectId) {
        this.projectId = projectId;
    }

    public @NotNull OutboundPubSubMessageBuilderImpl setTopicName(final @NotNull String topicName) {
        Objects.requireNonNull(topicName, "The 'topicName' must not be null");
        validateTopicName(topicName);
        this.topicName = topicName;
        return this;
    }

    private static void validateTopicName(final @NotNull String topicName) {
        final String reason = findTopicNameError(topicName);
        if (reason != null) {
            throw new IllegalArgumentException(
                    "The 'topicName' is invalid: " + topicName + ", Reason: " + reason);
        }
    }

    /**
     * Returns the first broken rule, or null when the name is valid. The checks run in order:
     * length 3 to 255, the goog prefix, a letter first, then allowed characters from index 1. For
     * example, ab fails with Too short 2 < 3 and 9topic fails on its first character. Because the
     * prefix test comes first, googtopic reports the prefix.
     */
    private static @Nullable String findTopicNameError(final @NotNull String topicName) {
        if (topicName.length() < 3) {
            return "Too short " + topicName.length() + " < 3";
        } else if (topicName.length() > 255) {
            return "Too long " + topicName.length() + " > 255";
        } else if (topicName.startsWith("goog")) {
            return "Starts with 'goog'";
        } else if (!Character.isLetter(topicName.charAt(0))) {
            return "The first character ('" + topicName.charAt(0) + "') is not a letter";
        } else {
            for (int i = 1; i < topicName.length(); i++) {
                final char c = topicName.charAt(i);
                if (!isValidTopicChar(c)) {
                    return "Invalid character '" + topicName.charAt(i) + "' found at index " + i;
                }
            }
        }
        return null;
    }

    /**
     * Character.isLetterOrDigit accepts any Unicode letter or digit, not only ASCII. The six
     * listed symbols are the only other characters allowed.
     */
    private static boolean isValidTopicChar(final char c) {
        return Character.isLetterOrDigit(c) ||
                c == '-' ||
                c == '_' ||
                c == '.' ||
                c == '~' ||
                c == '+' ||
                c == '%';
    }

    public @NotNull OutboundPubSubMessageBuilderImpl setDataFromBuffer(final @NotNull ByteBuffer data) {
        Objects.requireNonNull(data, "The 'data' must not be null");
        // copyFrom takes the buffer's remaining bytes. The size check runs on that copy, so an
        // oversized buffer throws and leaves any earlier data in place.
        messageBuilder.setData(checkDataSize(ByteString.copyFrom(data)));
        return this;
    }

    public @NotNull OutboundPubSubMessageBuilderImpl setDataFromBytes(final byte @NotNull [] data) {
        Objects.requireNonNull(data, "The 'data' must not be null");
        messageBuilder.setData(checkDataSize(ByteString.copyFrom(data)));
        return this;
    }

    public @NotNull OutboundPubSubMessageBuilderImpl setDataFromString(final @NotNull String data) {
        Objects.requireNonNull(data, "The 'data' must not be null");
        // The string is encoded as UTF-8, so the limit applies to encoded bytes, not characters.
        messageBuilder.setData(checkDataSize(ByteString.copyFromUtf8(data)));
        return this;
    }

    public @NotNull OutboundPubSubMessageBuilderImpl setDataFromCharset(
            final @NotNull String data, final @NotNull Charset charset) {
        Objects.requireNonNull(data, "The 'data' must not be null");
        Objects.requireNonNull(charset, "The 'charset' must not be null");
        messageBuilder.setData(checkDataSize(ByteString.copyFrom(data, charset)));
        return this;
    }

    private static @NotNull ByteString checkDataSize(final ByteString byteString) {
        // The limit is inclusive: exactly 10,000,000 bytes passes and one more throws.
        if (byteString.size() > 10_000_000) {
            throw new IllegalArgumentException(
                    "The 'data' exceeds the max size of 10000000 bytes: " + byteString.size());
        }
        return byteString;
    }

    public @NotNull OutboundPubSubMessageBuilderImpl addAttributes(final @NotNull Map<String, String> attributes) {
        Objects.requireNonNull(attributes, "The 'attributes' must not be null");

        // check if all attributes are not null
        for (final Map.Entry<String, String> entry : attributes.entrySet()) {
            // Every entry is validated before any is stored, so a map with one bad entry adds
            // nothing.
            Objects.requireNonNull(entry.getKey(), "At least one 'key' is null");
            Objects.requireNonNull(entry.getValue(), "At least one 'value' is null");
            checkFieldLength(entry.getKey(), 256, "At least one 'key'");
            checkFieldLength(entry.getValue(), 1024, "At least one 'value'");
        }

        // We can't just add the size of the map, since attributes could already be set, which would just be overridden
        int totalAttributes = messageBuilder.getAttributesCount() + attributes.size();
        // The scan for existing keys runs only when the quick sum exceeds 100. For example, 90
        // stored plus 15 new gives 105. If 6 of the new keys are already stored, the count drops
        // to 99 and the map is accepted.
        if (totalAttributes > 100) {
            for (final String key : attributes.keySet()) {
                if (messageBuilder.containsAttributes(key)) {
                    totalAttributes--;
                }
            }
            if (totalAttributes > 100) {
                throw new IllegalArgumentException(
                        "The total number exceeds the max size of 100 attributes: " + totalAttributes);
            }
        }
        messageBuilder.putAllAttributes(attributes);
        return this;
    }

    public @NotNull OutboundPubSubMessageBuilderImpl addAttribute(
            final @NotNull String key, final @NotNull String value) {
        Objects.requireNonNull(key, "The 'key' must not be null");
        Objects.requireNonNull(value, "The 'value' must not be null");
        checkFieldLength(key, 256, "The 'key'");
        checkFieldLength(value, 1024, "The 'value'");
        // if the key already exists there is no check necessary, because the size wouldn't be increased
        if (messageBuilder.getAttributesCount() >= 100 && !messageBuilder.containsAttributes(key)) {
            throw new IllegalArgumentException("The total number of attributes exceeds the max size of 100");
        }
        messageBuilder.putAttributes(key, value);
        return this;
    }

    public @NotNull OutboundPubSubMessageBuilderImpl setOrderingKey(final @NotNull String key) {
        Objects.requireNonNull(key, "The 'orderingKey' must not be null");
        // The ordering key uses the same 1024-byte limit as attribute values.
        checkFieldLength(key, 1024, "The 'orderingKey'");
        messageBuilder.setOrderingKey(key);
        return this;
    }

    private static void checkFieldLength(
            final @NotNull String value, final int maxLength, final @NotNull String field) {
        // Lazy UTF-8 byte check: the byte length is only computed
        // if the string is longer than a quarter of maxLength
        if (value.length() > maxLength / 4) {
            // A string of n Java chars takes at most 3n bytes in UTF-8, so strings up to maxLength
            // / 4 chars cannot exceed the limit. For a 256-byte key, names up to 64 chars skip
            // this count.
            final int byteLength = StringUtils.utf8Length(value);
            if (byteLength > maxLength) {
                throw new IllegalArgumentException(
                        field + " exceeds the max number of " + maxLength + " bytes: " + byteLength);
            }
        }
    }

    @Override
    public @NotNull OutboundPubSubMessage build() {
        if (topicName == null) {
            throw new IllegalStateException("The 'topicName' was not set");
        }
        // Empty data with no attributes is rejected. Either one alone is enough.
        if (messageBuilder.getData().isEmpty() && messageBuilder.getAttributesCount() == 0) {
            throw new IllegalStateException("Either 'data' or at least one 'attribute' must be set");
        }

        final PubsubMessage message = messageBuilder.build();
        // Measured on a full publish request with the projects/<projectId>/topics/<topicName>
        // path, so the project and topic names count toward the 10,000,000-byte limit along with
        // the message.
        final int requestSize = PublishRequest.newBuilder()
                .setTopic("projects/" + projectId + "/topics/" + topicName)
                .addMessages(message)
                .build()
                .getSerializedSize();
        if (requestSize > 10_000_000) {
            throw new IllegalStateException(
                    "The message exceeds the max request size of 10000000 bytes: " + requestSize);
        }
        // The result carries the short topic name, not the full path used for the size check.
        return new OutboundPubSubMessageImpl(topicName, message);
    }

    @Override
    public @NotNull OutboundPubSubMessageBuilder orderingKey(final @NotNull String key) {
        return setOrderingKey(key);
    }

    @Override
    public @NotNull OutboundPubSubMessageBuilder attributes(final @NotNull Map attributes) {
        return addAttributes(attributes);
    }

    @Override
    public @NotNull OutboundPubSubMessageBuilder attribute(
            final @NotNull String key, final @NotNull String value) {
        return addAttribute(key, value);
    }

    @Override
    public @NotNull OutboundPubSubMessageBuilder data(final @NotNull String data, final @NotNull Charset charset) {
        return setDataFromCharset(data, charset);
    }

    @Override
    public @NotNull OutboundPubSubMessageBuilder data(final @NotNull String data) {
        return setDataFromString(data);
    }

    @Override
    public @NotNull OutboundPubSubMessageBuilder data(final byte @NotNull [] data) {
        return setDataFromBytes(data);
    }

    @Override
    public @NotNull OutboundPubSubMessageBuilder data(final @NotNull ByteBuffer data) {
        return setDataFromBuffer(data);
    }

    /**
     * The same validation as setTopicName runs here. A rejected name throws before the field
     * changes.
     */
    @Override
    public @NotNull OutboundPubSubMessageBuilder topicName(final @NotNull String topicName) {
        return setTopicName(topicName);
    }
}
