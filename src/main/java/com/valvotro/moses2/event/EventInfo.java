package com.valvotro.moses2.event;

import b.Metadata;

@Metadata(
        a = {1, 1, 13},
        b = {"\0\u0014\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\bf\u0018\u00002\u00020\u0001J\u0010\u0010\u0002\u001a\n\u0012\u0006\b\u0001\u0012\u00020\u00040\u0003H&\u00a8\u0006\u0005"},
        c = {"Lcom/valvotro/moses2/event/EventInfo;", "", "getType", "Ljava/lang/Class;", "Lcom/valvotro/moses2/event/Event;", "moses-core_release"}
)
public interface EventInfo {
    Class<? extends Event> getType();
}
