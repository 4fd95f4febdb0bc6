package com.valvotro.moses2.event;

import kotlin.Metadata;

public interface EventSourceInfo {
    EventInfo getEventInfo(String category);
}
