package com.valvotro.moses2.alilog.event;

import com.valvotro.moses2.MosesContext;
import com.valvotro.moses2.alilog.TopicCategoryMapper;
import com.valvotro.moses2.event.Event;
import com.valvotro.moses2.event.EventInfo;
import com.valvotro.moses2.event.EventSource;
import com.valvotro.moses2.event.EventSourceInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns AliLogTracker's logs into {@link AliLogEvent}s stamped with the environment's server time.
 * Logs put while the source is not attached are dropped.
 */
public final class AliLogEventSource extends EventSource {

    private static final EventInfo EVENT_INFO = new EventInfo() {
        @Override
        public Class<? extends Event> getType() {
            return AliLogEvent.class;
        }
    };

    private static final EventSourceInfo INFO = new EventSourceInfo() {
        @Override
        public EventInfo getEventInfo(String category) {
            return TopicCategoryMapper.isCategory(category) ? EVENT_INFO : null;
        }
    };

    private volatile MosesContext mosesContext;

    @Override
    public EventSourceInfo getInfo() {
        return INFO;
    }

    @Override
    public void onAttached(MosesContext mosesContext) {
        this.mosesContext = mosesContext;
    }

    @Override
    public void onDetached() {
        this.mosesContext = null;
    }

    public void putLog(String topic, Map<String, String> content) {
        MosesContext context = this.mosesContext;
        if (context != null) {
            // A null value is sent as "", as the reporter's log format takes no null.
            Map<String, String> values = new LinkedHashMap<>(content);
            values.replaceAll((key, value) -> value == null ? "" : value);
            notifyEvent(new AliLogEvent(null, topic, values, context.getEnvironment().getServerTime()));
        }
    }
}
