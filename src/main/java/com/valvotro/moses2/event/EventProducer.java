package com.valvotro.moses2.event;

import kotlin.Metadata;

public interface EventProducer {
    void emit(Event event);
}
