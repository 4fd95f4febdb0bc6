package com.valvotro.moses2.event;

public interface EventSourceInfo {
    EventInfo getEventInfo(String category);
}
