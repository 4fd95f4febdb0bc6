package com.valvotro.moses2.event;

import kotlin.Metadata;

public interface EventRegistry {
    EventInfo getEventInfo(String category);

    void register(EventSourceInfo eventSourceInfo);
}
