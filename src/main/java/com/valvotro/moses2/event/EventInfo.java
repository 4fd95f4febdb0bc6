package com.valvotro.moses2.event;

import kotlin.Metadata;

public interface EventInfo {
    Class<? extends Event> getType();
}
