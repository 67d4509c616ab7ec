package app.licensing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hivemq.extensions.google.cloud.pubsub.config.entity.PubSubConfigEntity;

import jakarta.xml.bind.JAXBContext;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInBroker;

class PubSubConfigValidatorTest {

    /**
     * The home folder of the validator. Test 426 shows that a relative authentication file path is
     * looked up under it.
     */
    @TempDir
    Path home;

    /**
     * Declares the single connection "c" that every helper mapping refers to. With the path value
     * IGNORED validation passes, while another path must name an existing file.
     */
    private static final String CONNECTION = """
            <pubsub-connections><pubsub-connection><id>c</id><google-cloud-project-id>p</google-cloud-project-id>
            <authentication><service-account><file-path>IGNORED</file-path></service-account></authentication>
            </pubsub-connection></pubsub-connections>""";

    /**
     * Returns the validation message: null when valid, otherwise the collected problem text.
     */
    private String validate(final String body) throws Exception {
        final PubSubConfigEntity entity = JAXBContext.newInstance(PubSubConfigEntity.class).createUnmarshaller()
                .unmarshal(new StreamSource(new StringReader("<google-cloud-pubsub-extension>" + body +
                        "</google-cloud-pubsub-extension>")), PubSubConfigEntity.class).getValue();
        return new PubSubConfigValidator(new PubSubLicenseListener(new StandInBroker.License()), home)
                .validate(entity).getMessage();
    }

    /**
     * extra is placed inside the pubsub-topic element after its name, which lets tests add an
     * ordering key.
     */
    private static String mapping(final String id, final String filter, final String topic, final String extra) {
        return "<mqtt-to-pubsub-mappings><mqtt-to-pubsub-mapping><id>" + id + "</id><pubsub-connection>c</pubsub-connection>" +
                "<mqtt-topic-filters><mqtt-topic-filter>" + filter + "</mqtt-topic-filter></mqtt-topic-filters>" +
                "<pubsub-topics><pubsub-topic><name>" + topic + "</name>" + extra + "</pubsub-topic></pubsub-topics>" +
                "</mqtt-to-pubsub-mapping></mqtt-to-pubsub-mappings>";
    }

    /**
     * fields is appended after the MQTT topics inside the mapping, which lets tests add publish
     * fields.
     */
    private static String subscriptionMapping(final String topic, final String fields) {
        return "<pubsub-to-mqtt-mappings><pubsub-to-mqtt-mapping><id>s</id><pubsub-connection>c</pubsub-connection>" +
                "<pubsub-subscriptions><pubsub-subscription><name>sub</name></pubsub-subscription></pubsub-subscriptions>" +
                "<mqtt-topics><mqtt-topic>" + topic + "</mqtt-topic></mqtt-topics>" + fields +
                "</pubsub-to-mqtt-mapping></pubsub-to-mqtt-mappings>";
    }

    @Test
    void valid_configuration_passes() throws Exception {
        // Digits, dash and underscore pass in an id, and '.' and '~' pass in a topic name.
        assertNull(validate(CONNECTION + mapping("m-1_a", "a/+/#", "topic.name~1", "")));
    }

    @Test
    void ids_may_hold_only_letters_digits_dash_and_underscore() throws Exception {
        // An empty id yields both the missing-id and forbidden-characters messages in one result,
        // so validation keeps going after the first problem.
        final String empty = validate(CONNECTION + mapping("", "a", "topic", ""));
        assertTrue(empty.contains("MQTT to Google Cloud Pub/Sub mapping is missing an ID."), empty);
        assertTrue(empty.contains("ID '' contains forbidden characters"), empty);
        assertTrue(validate(CONNECTION + mapping("a b", "a", "topic", "")).contains("ID 'a b' contains forbidden characters"));
    }

    @Test
    void resource_names_follow_the_pubsub_rules() throws Exception {
        // Names of 2 and 256 characters both fail, the first as too short and the second with its
        // length in the message.
        assertTrue(validate(CONNECTION + mapping("m", "a", "ab", "")).contains("name 'ab' that is too short"));
        assertTrue(validate(CONNECTION + mapping("m", "a", "t".repeat(256), "")).contains("but it has 256 characters"));
        // "google" is rejected but "Google" passes, so the goog prefix check is case-sensitive.
        assertTrue(validate(CONNECTION + mapping("m", "a", "google", "")).contains("starts with 'goog'"));
        assertNull(validate(CONNECTION + mapping("m", "a", "Google", "")));
        assertTrue(validate(CONNECTION + mapping("m", "a", "1topic", "")).contains("does not start with a letter"));
        final String forbidden = validate(CONNECTION + mapping("m", "a", "top!c$", ""));
        // "top!c$" holds two forbidden characters, yet the phrase occurs exactly once: split on
        // the phrase gives two parts, minus one is one occurrence.
        assertEquals(1, forbidden.split("forbidden characters").length - 1, forbidden);
    }

    @Test
    void mqtt_topics_and_filters_are_checked() throws Exception {
        // '#' is allowed only as the last level, an empty filter gets its own message, and a
        // wildcard is refused in a plain MQTT topic.
        assertTrue(validate(CONNECTION + mapping("m", "a/#/b", "topic", "")).contains("invalid MQTT topic filter 'a/#/b'"));
        assertTrue(validate(CONNECTION + mapping("m", "", "topic", "")).contains("has an empty MQTT topic filter"));
        assertTrue(validate(CONNECTION + subscriptionMapping("a/+", "")).contains("invalid MQTT topic 'a/+'"));
    }

    @Test
    void attributes_are_limited_in_count_and_size() throws Exception {
        final StringBuilder attributes = new StringBuilder("<pubsub-attributes>");
        // Builds 101 attributes, k0 to k100, one more than the accepted count, and the message
        // quotes 101.
        for (int i = 0; i < 101; i++) {
            attributes.append("<pubsub-attribute><key>k").append(i).append("</key><value>v</value></pubsub-attribute>");
        }
        final String tooMany = validate(CONNECTION + mapping("m", "a", "topic", "").replace(
                "</mqtt-to-pubsub-mapping>", attributes + "</pubsub-attributes></mqtt-to-pubsub-mapping>"));
        assertTrue(tooMany.contains("to many Google Cloud Pub/Sub attributes '101'"), tooMany);
        // Each "ü" is 2 bytes in UTF-8, so 129 of them make 258 bytes. The message quotes 258, so
        // the key limit counts bytes, not characters.
        final String longKey = validate(CONNECTION + mapping("m", "a", "topic", "").replace("</mqtt-to-pubsub-mapping>",
                "<pubsub-attributes><pubsub-attribute><key>" + "ü".repeat(129) + "</key></pubsub-attribute></pubsub-attributes></mqtt-to-pubsub-mapping>"));
        assertTrue(longKey.contains("that is too long '258'"), longKey);
    }

    @Test
    void fixed_ordering_key_must_be_set_and_short() throws Exception {
        // An empty fixed key counts as missing and 1025 characters is too long. An mqtt-topic
        // ordering key needs no value at all.
        assertTrue(validate(CONNECTION + mapping("m", "a", "topic", "<ordering-key><fixed-key><value></value></fixed-key></ordering-key>"))
                .contains("is missing a fixed key ordering key"));
        assertTrue(validate(CONNECTION + mapping("m", "a", "topic", "<ordering-key><fixed-key><value>" + "k".repeat(1025) +
                "</value></fixed-key></ordering-key>")).contains("that is too long '1025'"));
        assertNull(validate(CONNECTION + mapping("m", "a", "topic", "<ordering-key><mqtt-topic/></ordering-key>")));
    }

    @Test
    void publish_fields_are_checked() throws Exception {
        // QoS 3, a negative expiry and an unknown format indicator in one block are all reported
        // in one message.
        final String message = validate(CONNECTION + subscriptionMapping("a", "<mqtt-publish-fields><qos>3</qos>" +
                "<message-expiry-interval>-1</message-expiry-interval><payload-format-indicator>utf8</payload-format-indicator></mqtt-publish-fields>"));
        assertTrue(message.contains("invalid QoS '3'"), message);
        assertTrue(message.contains("negative message expiry interval '-1'"), message);
        assertTrue(message.contains("invalid Payload format indicator 'utf8'"), message);
    }

    @Test
    void internal_option_keys_must_be_known() throws Exception {
        // pubsub-endpoint is accepted as a key, unknown keys are listed in brackets, and an empty
        // option value is reported on its own.
        final String message = validate(CONNECTION + mapping("m", "a", "topic", "") +
                "<internal-options><option><key>pubsub-endpoint</key><value>localhost:1</value></option>" +
                "<option><key>unknown-key</key><value></value></option></internal-options>");
        assertTrue(message.contains("Unsupported internal configuration keys: [unknown-key]"), message);
        assertTrue(message.contains("An internal option is missing a value."), message);
    }

    @Test
    void authentication_needs_exactly_one_existing_file() throws Exception {
        final String body = mapping("m", "a", "topic", "");
        // A relative path is looked up under home: it fails while the file is absent and passes
        // once home/keys/account.json exists.
        final String missing = validate(CONNECTION.replace("IGNORED", "keys/account.json") + body);
        assertTrue(missing.contains("Could not find the authentication file at path: keys/account.json"), missing);
        Files.createDirectories(home.resolve("keys"));
        Files.writeString(home.resolve("keys/account.json"), "{}");
        assertNull(validate(CONNECTION.replace("IGNORED", "keys/account.json") + body));
        // A blank file path " " under workload-identity counts as missing. Setting both
        // authentication types fails in the same way as setting none.
        assertTrue(validate(CONNECTION.replace("IGNORED", " ").replace("service-account", "workload-identity") + body)
                .contains("A workload identity is missing a file path."));
        assertTrue(validate(CONNECTION.replace("</authentication>",
                "<workload-identity><file-path>IGNORED</file-path></workload-identity></authentication>") + body)
                .contains("zero or multiple authentication types"));
    }

    @Test
    void configuration_must_be_complete_enabled_and_without_duplicate_ids() throws Exception {
        // A connection alone lacks mappings, a mapping with enabled="false" leaves nothing
        // enabled, and ids must be unique across both mapping directions.
        assertTrue(validate(CONNECTION).contains("missing either a transformer or a mapping config"));
        assertTrue(validate(CONNECTION + mapping("m", "a", "topic", "").replace("<mqtt-to-pubsub-mapping>",
                "<mqtt-to-pubsub-mapping enabled=\"false\">")).contains("missing enabled mappings or transformers"));
        final String duplicate = validate(CONNECTION + mapping("same", "a", "topic", "") +
                subscriptionMapping("a", "").replace("<id>s</id>", "<id>same</id>"));
        assertTrue(duplicate.contains("The configuration contains duplicate ids."), duplicate);
    }
}
