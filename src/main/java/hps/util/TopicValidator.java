package hps.util;

import org.jetbrains.annotations.NotNull;

/**
 * MQTT topic rules: a topic has no wildcards; in a filter '#' stands alone as the last level and
 * '+' stands alone in its level. Neither may hold the null character.
 */
public final class TopicValidator {

    private TopicValidator() {
    }

    public static boolean isValidTopic(final @NotNull String topic) {
        // An empty topic is invalid, as is any wildcard character anywhere in it.
        return !topic.isEmpty() && topic.indexOf('+') < 0 && topic.indexOf('#') < 0 && topic.indexOf('\0') < 0;
    }

    public static boolean isValidTopicFilter(final @NotNull String filter) {
        if (filter.isEmpty() || filter.indexOf('\0') >= 0) {
            return false;
        }
        // A limit of -1 keeps trailing empty levels. For example, "a/" splits to ["a", ""], so
        // empty levels are allowed.
        final String[] levels = filter.split("/", -1);
        for (int i = 0; i < levels.length; i++) {
            final String level = levels[i];
            // Rejects "a/#/b" because '#' is not last, and "a#" because '#' is not alone in its
            // level.
            if (level.contains("#") && (!level.equals("#") || i != levels.length - 1)) {
                return false;
            }
            if (level.contains("+") && !level.equals("+")) {
                return false;
            }
        }
        return true;
    }
}
