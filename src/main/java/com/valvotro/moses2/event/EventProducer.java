package com.valvotro.moses2.event;

public interface EventProducer {
    void emit(Event event);
}
