package com.valvotro.moses2.event;

import kotlin.Metadata;

public interface EventConsumer {
    void handle(Event event);
}
