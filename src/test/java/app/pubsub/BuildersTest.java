/*
 * Checks the limits that OutboundPubSubMessageBuilderImpl enforces on topic name, data,
 * attributes, ordering key and total request size. Setter arguments that break a rule throw
 * IllegalArgumentException, and build throws IllegalStateException when the message is incomplete
 * or too large. Also checks that ListeningPublishBuilder passes every publish it builds to its
 * consumer.
 */
package app.pubsub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hivemq.extension.sdk.api.packets.general.Qos;
import com.hivemq.extension.sdk.api.services.builders.EnterpriseBuilders;
import com.hivemq.extension.sdk.api.services.publish.EnterprisePublish;

import hps.model.OutboundPubSubMessageImpl;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class BuildersTest {

    private static OutboundPubSubMessageBuilderImpl builder() {
        return new OutboundPubSubMessageBuilderImpl("project");
    }

    @Test
    void topic_name_follows_the_pubsub_rules() {
        // Each topic name rule has its own message. In "top/ic" the slash is reported at index 3.
        assertTrue(assertThrows(IllegalArgumentException.class, () -> builder().topicName("ab")).getMessage().contains("Too short 2 < 3"));
        assertTrue(assertThrows(IllegalArgumentException.class, () -> builder().topicName("goog-topic")).getMessage().contains("Starts with 'goog'"));
        assertTrue(assertThrows(IllegalArgumentException.class, () -> builder().topicName("9topic")).getMessage().contains("is not a letter"));
        assertTrue(assertThrows(IllegalArgumentException.class, () -> builder().topicName("top/ic")).getMessage().contains("found at index 3"));
        assertTrue(assertThrows(IllegalArgumentException.class, () -> builder().topicName("t".repeat(256))).getMessage().contains("Too long"));
        // After a leading letter, the characters - _ . ~ + % and digits are accepted and the name
        // is kept as given.
        assertEquals("a-_.~+%9", builder().topicName("a-_.~+%9").data("x").build().getTopicName());
    }

    @Test
    void build_needs_a_topic_and_data_or_an_attribute() {
        // Without a topic, or with empty data and no attribute, build fails. An attribute alone is
        // enough to build.
        assertThrows(IllegalStateException.class, () -> builder().data("x").build());
        assertThrows(IllegalStateException.class, () -> builder().topicName("topic").data("").build());
        final OutboundPubSubMessageImpl message = (OutboundPubSubMessageImpl) builder().topicName("topic").attribute("k", "v").build();
        assertEquals(Map.of("k", "v"), message.getMessage().getAttributesMap());
    }

    @Test
    void data_and_the_whole_request_are_limited_to_ten_million_bytes() {
        // 10,000,001 bytes exceed the limit. "é" is 2 bytes in UTF-8, so 5,000,001 of them make
        // 10,000,002 bytes and are rejected without a charset, yet in ISO-8859-1 they are
        // 5,000,001 bytes and pass.
        assertThrows(IllegalArgumentException.class, () -> builder().data(new byte[10_000_001]));
        assertThrows(IllegalArgumentException.class, () -> builder().data("é".repeat(5_000_001)));
        final OutboundPubSubMessageImpl latin = (OutboundPubSubMessageImpl) builder().topicName("topic")
                .data("é".repeat(5_000_001), StandardCharsets.ISO_8859_1).build();
        assertEquals(5_000_001, latin.getMessage().getData().size());
        // 10,000,000 bytes of data pass the data check, but build fails because the topic and the
        // rest of the request push it past the max request size.
        assertTrue(assertThrows(IllegalStateException.class, () -> builder().topicName("topic").data(ByteBuffer.allocate(10_000_000)).build())
                .getMessage().contains("max request size"));
    }

    @Test
    void attributes_are_limited_in_count_and_size_and_replacing_one_does_not_count() {
        // Fills the builder to exactly 100 attributes, k0 to k99.
        final Map<String, String> hundred = new HashMap<>();
        for (int i = 0; i < 100; i++) {
            hundred.put("k" + i, "v");
        }
        final OutboundPubSubMessageBuilderImpl full = builder().setTopicName("topic").addAttributes(hundred);
        // Replacing the existing keys k1 and k2 through both methods leaves the count at 100. A
        // new key k100 would make 101 and is refused by both methods.
        full.attribute("k1", "replaced");
        full.attributes(Map.of("k2", "replaced"));
        assertThrows(IllegalArgumentException.class, () -> full.attribute("k100", "v"));
        assertThrows(IllegalArgumentException.class, () -> full.attributes(Map.of("k100", "v")));
        // A key of 129 "ü" is 258 bytes, and a value of 1025 characters is over its limit, so both
        // are rejected.
        assertThrows(IllegalArgumentException.class, () -> builder().attribute("ü".repeat(129), "v"));
        assertThrows(IllegalArgumentException.class, () -> builder().attributes(Map.of("k", "v".repeat(1025))));
        assertEquals(100, ((OutboundPubSubMessageImpl) full.build()).getMessage().getAttributesCount());
    }

    @Test
    void ordering_key_is_limited_to_1024_bytes() {
        // Exactly 1024 bytes are accepted and 1025 rejected.
        builder().orderingKey("k".repeat(1024));
        assertThrows(IllegalArgumentException.class, () -> builder().orderingKey("k".repeat(1025)));
    }

    @Test
    void listening_builder_hands_each_built_publish_on() {
        final List<EnterprisePublish> handed = new ArrayList<>();
        // handed::add receives each built publish, in build order.
        final ListeningPublishBuilder builder = new ListeningPublishBuilder(EnterpriseBuilders.publishBuilder(), handed::add);

        final EnterprisePublish first = builder.topic("a").qos(Qos.AT_LEAST_ONCE).payload(ByteBuffer.wrap(new byte[]{1})).build();
        // The same wrapper builds again and keeps handing on. The second publish has topic "b",
        // and retain returns the wrapper itself.
        final EnterprisePublish second = builder.topic("b").build();

        assertEquals(List.of(first, second), handed);
        assertSame(builder, builder.retain(true));
        assertEquals("b", second.getTopic());
    }
}
