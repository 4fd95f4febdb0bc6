package com.valvotro.moses2.event;

public interface EventRegistry {
    EventInfo getEventInfo(String category);

    void register(EventSourceInfo eventSourceInfo);
}
