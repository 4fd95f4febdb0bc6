/*
 * A log entry with a nullable id, a topic, a string map and a timestamp. getCategory derives the
 * category from topic on every call, so changing the topic moves the event to another category.
 * copy duplicates the map, so edits to a copy's content leave the original alone.
 */
package com.valvotro.moses2.alilog.event;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvotro.moses2.alilog.TopicCategoryMapper;
import com.valvotro.moses2.event.Category;
import com.valvotro.moses2.event.Event;
import com.valvotro.moses2.support.event.BaseEvent;

import org.greenrobot.greendao.converter.PropertyConverter;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One log of a topic: its key/value content and the time it was put. The category comes from the
 * topic (see {@link TopicCategoryMapper}), so each tracked topic has its own strategy, storage
 * and reporter.
 */
@Category(value = AliLogEvent.CATEGORY)
public class AliLogEvent extends BaseEvent {
    public static final String CATEGORY = "alilog";
    /**
     * Null for the events AliLogEventSource creates.
     */
    public Long id;
    public String topic;
    public Map<String, String> content;
    public long timestamp;

    public AliLogEvent() {
    }

    public AliLogEvent(Long id, String topic, Map<String, String> content, long timestamp) {
        this.id = id;
        this.topic = topic;
        this.content = content;
        this.timestamp = timestamp;
    }

    @Override
    public Event copy() {
        // Only the map is duplicated; its String keys and values are immutable, so a shallow copy
        // keeps the two events apart.
        return new AliLogEvent(id, topic, content == null ? null : new LinkedHashMap<>(content), timestamp);
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getCategory() {
        // Topic "vod" gives "alilog:vod"; a null topic gives "alilog:".
        return TopicCategoryMapper.mapCategory(topic);
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public Map<String, String> getContent() {
        return content;
    }

    public void setContent(Map<String, String> content) {
        this.content = content;
    }

    /**
     * Stores the content map as one JSON text column.
     */
    public static class ContentConverter implements PropertyConverter<Map<String, String>, String> {
        private static final Gson GSON = new Gson();
        /**
         * LinkedHashMap keeps the JSON's key order when the map is read back.
         */
        private static final Type TYPE = new TypeToken<LinkedHashMap<String, String>>() {
        }.getType();

        @Override
        public Map<String, String> convertToEntityProperty(String databaseValue) {
            // Null maps to null in both directions, so a missing map survives a round trip.
            return databaseValue == null ? null : GSON.<Map<String, String>>fromJson(databaseValue, TYPE);
        }

        @Override
        public String convertToDatabaseValue(Map<String, String> entityProperty) {
            return entityProperty == null ? null : GSON.toJson(entityProperty);
        }
    }
}
