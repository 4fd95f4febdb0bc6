package com.valvotro.moses2.alilog2;

import com.valvotro.moses2.alilog2.event.AliLog2Event;

/**
 * Maps a topic and its report method (the policy chosen for the event) to the event category
 * under which AliLog2Tracker registered that policy's strategy, storage and reporter:
 * "alilog2:" + topic + ":" + reportMethod (null parts count as "").
 */
public final class TopicCategoryMapper {

    public static final String CATEGORY_PREFIX = AliLog2Event.CATEGORY + ":";

    private TopicCategoryMapper() {
    }

    public static String mapCategory(String topic, String reportMethod) {
        return CATEGORY_PREFIX + (topic == null ? "" : topic) + ":" + (reportMethod == null ? "" : reportMethod);
    }

    /**
     * Whether the category is one that {@link #mapCategory} gives.
     */
    public static boolean isCategory(String category) {
        return category != null && category.startsWith(CATEGORY_PREFIX);
    }
}
