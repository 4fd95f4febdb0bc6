package com.valvotro.moses2.alilog;

import com.valvotro.moses2.alilog.event.AliLogEvent;

/**
 * Maps a log topic to the event category under which its strategy, storage and reporter are
 * registered: "alilog:" followed by the topic (a null topic counts as "").
 */
public final class TopicCategoryMapper {

    public static final String CATEGORY_PREFIX = AliLogEvent.CATEGORY + ":";

    private TopicCategoryMapper() {
    }

    public static String mapCategory(String topic) {
        return CATEGORY_PREFIX + (topic == null ? "" : topic);
    }

    /**
     * Whether the category is one that {@link #mapCategory} gives.
     */
    public static boolean isCategory(String category) {
        return category != null && category.startsWith(CATEGORY_PREFIX);
    }
}
