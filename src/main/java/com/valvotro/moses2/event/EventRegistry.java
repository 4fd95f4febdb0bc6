package com.valvotro.moses2.event;

import b.Metadata;

@Metadata(
        a = {1, 1, 13},
        b = {"\0\"\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000e\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\bf\u0018\u00002\u00020\u0001J\u0012\u0010\u0002\u001a\u0004\u0018\u00010\u00032\u0006\u0010\u0004\u001a\u00020\u0005H&J\u0010\u0010\u0006\u001a\u00020\u00072\u0006\u0010\b\u001a\u00020\tH&\u00a8\u0006\n"},
        c = {"Lcom/valvotro/moses2/event/EventRegistry;", "", "getEventInfo", "Lcom/valvotro/moses2/event/EventInfo;", "category", "", "register", "", "eventSourceInfo", "Lcom/valvotro/moses2/event/EventSourceInfo;", "moses-core_release"}
)
public interface EventRegistry {
    EventInfo getEventInfo(String category);

    void register(EventSourceInfo eventSourceInfo);
}
