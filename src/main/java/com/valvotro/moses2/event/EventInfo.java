package com.valvotro.moses2.event;

public interface EventInfo {
    Class<? extends Event> getType();
}
