package com.valvotro.moses2.alilog;

import java.util.Map;

/**
 * Gives the tags (key to value) that a reporter adds to every log group it sends for a topic.
 */
public interface LogTagCreator {

    /**
     * @param topic the topic of the first event in the batch ("" when it has none)
     * @return the tags for that topic, or null for none
     */
    Map<String, String> getTagsForTopic(String topic);
}
