package com.valvotro.moses2.event;

public interface EventConsumer {
    void handle(Event event);
}
