package com.valvotro.moses2.alilog2.event;

import com.valvotro.moses2.alilog2.TopicCategoryMapper;
import com.valvotro.moses2.event.Event;
import com.valvotro.moses2.event.EventInfo;
import com.valvotro.moses2.event.EventSourceInfo;

/**
 * Tells the event registry that every alilog2 category holds {@link AliLog2Event}s, so storages
 * find the AliLog2Event DAO for them.
 */
public final class AliLog2EventSourceInfo implements EventSourceInfo {
    public static final AliLog2EventSourceInfo INSTANCE = new AliLog2EventSourceInfo();

    private static final EventInfo EVENT_INFO = new EventInfo() {
        @Override
        public Class<? extends Event> getType() {
            return AliLog2Event.class;
        }
    };

    private AliLog2EventSourceInfo() {
    }

    @Override
    public EventInfo getEventInfo(String category) {
        return TopicCategoryMapper.isCategory(category) ? EVENT_INFO : null;
    }
}
